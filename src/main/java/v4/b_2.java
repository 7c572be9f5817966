/*
 * Abstract class adding nothing to d; it inherits d's static e().
 */
package v4;

public abstract class b_2 extends d {

}
