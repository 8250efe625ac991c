/*
 * Intent extra keys that the screens share to pass photo URLs, a start index and a display name.
 */
package privelio.soft;

public class Extra {
	public static final String RANDOMGIRL = "RANDOMGIRL";
	public static final String IMAGES = "privelio.soft.IMAGES";
	public static final String IMAGE_POSITION = "privelio.soft.IMAGE_POSITION";
	public static final String GIRLNAME = "privelio.soft.GIRLNAME";
}
