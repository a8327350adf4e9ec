package com.liferay.logan.lib.constants;

/**
 * Resource paths for inspector descriptions are built from this folder name.
 */
public class MetadataConstants {
    /**
     * The name of the folder in which the various files containing issue metadata are stored
     */
    public static final String METADATA_FOLDER = "metadata";
}
