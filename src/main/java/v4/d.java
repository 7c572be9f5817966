/*
 * Abstract class whose static e() returns the COROUTINE_SUSPENDED constant.
 */
package v4;

abstract class d extends c_2 {

  public static Object e() {
    return a_2.COROUTINE_SUSPENDED;
  }
}
