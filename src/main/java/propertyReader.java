/** singleton that reads the properties of a stateful run from the system properties
 * statefulRT, statePruning, visualize and variantPriority
 */
class propertyReader implements propertyParameters {

  private static propertyReader instance = null;

  private StatefulRT statefulRT;
  private StatePruning statePruning;
  private Visualize visualize;
  private VariantPriority variantPriority;

  private propertyReader(){
    // Index 0 of the allowed values is on; a missing property takes the default.
    statefulRT = read("statefulRT", "on", "on", "off") == 0 ? STATEFULON : STATEFULOFF;
    statePruning = read("statePruning", "on", "on", "off") == 0 ? STATEPRUNINGON : STATEPRUNINGOFF;
    visualize = read("visualize", "off", "on", "off") == 0 ? VISUALIZEON : VISUALIZEOFF;
    // Must list the priorities in the same order as the value strings passed to read below.
    VariantPriority[] priorities = {LONGEST, SHORTEST, MOSTCHANGEDEVENTS, LEASTCHANGEDEVENTS};
    variantPriority = priorities[read("variantPriority", "longest",
        "longest", "shortest", "mostchangedevents", "leastchangedevents")];
  }

  /**
   * @return the position of the property's value among the allowed values
   */
  private static int read(String name, String defaultValue, String... values){
    // Matching ignores case, so -DstatefulRT=OFF is accepted.
    String value = System.getProperty(name, defaultValue);
    for(int i=0;i<values.length;i++)
      if(values[i].equalsIgnoreCase(value))
        return i;
    System.out.println("Error: property "+name+"="+value+" is not one of "+String.join("|", values));
    System.exit(1);
    // Not reached after System.exit; it is there only for the compiler.
    return -1;
  }

  /**
   * Values are read once; later changes to the system properties are not seen.
   */
  static synchronized propertyReader getInstance(){
    if(null == instance)
      instance = new propertyReader();
    return instance;
  }

  StatefulRT getStatefulRTProperty(){
    return statefulRT;
  }

  StatePruning getStatePruningProperty(){
    return statePruning;
  }

  Visualize getVisualizeProperty(){
    return visualize;
  }

  VariantPriority getVariantPriorityProperty(){
    return variantPriority;
  }
}
