/*
 * Builds a static map from "R.<inner class>.<field>" keys to the int values of an R class found by
 * reflection, and answers lookups from it. mountRessources must run before getResourceId, which
 * returns 0 both before mounting and for unknown keys. Each mount clears the previous index, so
 * only the last mounted class is searchable.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.tools.AyLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Indexes the int fields of an R class's inner classes by keys of the form
 * "R.type.name".
 */
public class ResourceIndexer {

  private static Map<String, Integer> resourceIndex = null;

  /**
   * mount resources
   */
  public static void mountRessources(String RClassName) {
    Class rClazz = null;
    Class[] innerClasses;
    Field[] fields;
    if (resourceIndex == null) {
      resourceIndex = new HashMap<String, Integer>();
    } else {
      resourceIndex.clear();
    }

    try {
      rClazz = Class.forName(RClassName);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    // If the class name isn't found, the exception is only printed and rClazz stays null. This
    // call then throws NullPointerException after the index has already been cleared.
    innerClasses = rClazz.getDeclaredClasses();

    for (Class innerClass : innerClasses) {
      fields = innerClass.getFields();
      for (Field field : fields) {
        try {
          field.setAccessible(true);
          // Only int fields are indexed; array fields are skipped.
          if (field.getType() == int.class) {
            String nKey = "R." + innerClass.getSimpleName() + "." + field.getName();
            Integer nValue = field.getInt(null);
            resourceIndex.put(nKey, nValue);
          }
        } catch (Exception e) {
          AyLog.d("AppSdk", "Error during Ressource indexation!");
        }
      }
    }

  }

  public static int size() {
    return ((resourceIndex == null) ? 0 : resourceIndex.size());
  }

  public static int getResourceId(String key) {
    if (resourceIndex == null)
      return 0;
    Integer val = resourceIndex.get(key);
    return ((val == null) ? 0 : val);
  }

}
