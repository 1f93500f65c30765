/*
 * Declares a callback that receives zip progress as an integer.
 */
package com.github.fenlaza.util;

public class ZipUtil {

    public interface ZipListener {

        public void zipProgress(int progress);

    }
}
