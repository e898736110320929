/** the properties of a stateful run, read by propertyReader
 */
interface propertyParameters {

  // Enums, so that values read back from a saved run still compare with ==.
  enum StatefulRT { ON, OFF }
  enum StatePruning { ON, OFF }
  enum Visualize { ON, OFF }
  /**
   * propertyReader maps its value strings onto these constants by position.
   */
  enum VariantPriority { LONGEST, SHORTEST, MOSTCHANGEDEVENTS, LEASTCHANGEDEVENTS }

  /**
   * These constants let implementing classes such as propertyReader and statefulController use the
   * bare names.
   */
  StatefulRT STATEFULON = StatefulRT.ON;
  StatefulRT STATEFULOFF = StatefulRT.OFF;
  StatePruning STATEPRUNINGON = StatePruning.ON;
  StatePruning STATEPRUNINGOFF = StatePruning.OFF;
  Visualize VISUALIZEON = Visualize.ON;
  Visualize VISUALIZEOFF = Visualize.OFF;
  VariantPriority LONGEST = VariantPriority.LONGEST;
  VariantPriority SHORTEST = VariantPriority.SHORTEST;
  VariantPriority MOSTCHANGEDEVENTS = VariantPriority.MOSTCHANGEDEVENTS;
  VariantPriority LEASTCHANGEDEVENTS = VariantPriority.LEASTCHANGEDEVENTS;
}
