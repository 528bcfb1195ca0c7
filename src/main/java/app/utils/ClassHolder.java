/*
 * Holds one empty inner class, creatable only through a ClassHolder instance.
 */
package app.utils;

public final class ClassHolder { 
	public class Placeholder {

	}
}
