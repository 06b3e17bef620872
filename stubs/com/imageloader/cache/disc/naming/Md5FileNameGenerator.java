/*
 * Stand-in for the obfuscated image loader's Md5FileNameGenerator, for running PenArt under
 * Robolectric: a thin adapter mapping the obfuscated names onto Universal Image Loader 1.9.5.
 * Disk cache files are named by the MD5 of the image URI, as UIL's own generator does.
 */
package com.imageloader.cache.disc.naming;

public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
