package com.imagepicker;

/**
 * To get image from util pick previous stored image we have to store the image
 * where image pick can ber easily accessble just give the name of app
 * APPLICATION_NAME_CHAT we can store images here we can access them throughout
 * the app workspace
 *
 */
public class ImageUtilConstant {
    public static final String APPLICATION_NAME = "com.garnevel.lemongroupchat";
    /**
     * The chat image directory is the application name followed by /chatimages_dir.
     */
    public static final String APPLICATION_NAME_CHAT = APPLICATION_NAME + "/chatimages_dir";
}
