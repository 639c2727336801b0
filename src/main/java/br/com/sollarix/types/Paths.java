/*
 * Holds two string constants: an image file path pattern whose %d takes a whole number, and a
 * dotted identifier.
 */
package br.com.sollarix.types;

public class Paths {

    public static final String PROTOCOL_IMAGE_TEMPLATE = "file:///storage/emulated/0/Download/%d.jpg";

    public static final String IMAGES = "com.sollarix.images";
}
