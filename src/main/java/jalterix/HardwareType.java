/*
 * Integer hardware type constants: JBOD is 1, BUZZERSTATE is 2.
 */
package jalterix;

public interface HardwareType {
   public static final int JBOD = 1;
   public static final int BUZZERSTATE = 2;
}
