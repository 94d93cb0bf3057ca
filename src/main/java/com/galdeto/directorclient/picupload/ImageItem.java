/*
 * Serializable record of one image: its id, thumbnail path, full path, and selection flag.
 */
package com.galdeto.directorclient.picupload;

import java.io.Serializable;

public class ImageItem implements Serializable {  
    private static final long serialVersionUID = 1L;  
    public String imageId;  
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
