package com.lanneria.athit.model.entity;

/**
 * A picture folder of the picture picker: its name, first picture and number of pictures.
 */
public class Tag {
    private String firstPicturePath;
    private String folderName;
    private int pictureCount;

    public String getFirstPicturePath() {
        return firstPicturePath;
    }

    public void setFirstPicturePath(String firstPicturePath) {
        this.firstPicturePath = firstPicturePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }
}
