/*
 * Mutable pair of an int kind and an Object payload, both public.
 */
package info.soldevik.Driver.wt.net;

public class ResultHolder {
	public int kind;
	public Object data;
}
