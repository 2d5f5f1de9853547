package peltaVel;

import peltaVel.annotation.Annotation;

/**
 * This class represents a Slide in a peltaVel.
 */
public class Slide {
    /*
     * Standard information about this slide
     */
    private long duration = 0;

    /**
     * Canvas size comes from the slide's canvaswidth and canvasheight attributes. The constructor
     * takes width before height.
     */
    private int height = 0;

    private int width = 0;

    /**
     * Not set by the constructor; it stays 0 until setStart is called.
     */
    private long start = 0;

    /*
     * Source Strings (URLs)
     */
    private String imageUrl = null;

    /**
     * Each URL may be null when the slide lacks the matching media entry.
     */
    private String placeholderUrl = null;

    private String audioUrl = null;

    private String sourceUrl = null;

    /*
     * Annotations to be rendered in this slide
     */
    private Annotation[] annotations = null;

    /*
     * Metadata
     */
    private Metadata metadata = null;

    /**
     * Arguments are stored as given, without copying, and start is left at 0.
     */
    public Slide(
        String imageUrl,
        String placeholderUrl,
        String audioUrl,
        String sourceUrl,
        Annotation[] annotations,
        long duration,
        int width,
        int height,
        Metadata metadata) {
        
        this.imageUrl = imageUrl;
        this.placeholderUrl = placeholderUrl;
        this.audioUrl = audioUrl;
        this.sourceUrl = sourceUrl;
        this.annotations = annotations;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.metadata = metadata;
    }

    /**
     * @return Returns the annotations.
     */
    public Annotation[] getAnnotations() {
        // May be null when the slide has no annotation element. It is returned without copying.
        return this.annotations;
    }

    /**
     * @return Returns the audioUrl.
     */
    public String getAudioUrl() {
        return this.audioUrl;
    }

    /**
     * @return Returns the duration.
     */
    public long getDuration() {
        return this.duration;
    }

    /**
     * @return Returns the height.
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * @return Returns the imageUrl.
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * @return Returns the placeholderUrl.
     */
    public String getPlaceholderUrl() {
        return this.placeholderUrl;
    }

    /**
     * @return Returns the sourceUrl.
     */
    public String getSourceUrl() {
        return this.sourceUrl;
    }

    /**
     * @return Returns the width.
     */
    public int getWidth() {
        return this.width;
    }
    
    /**
     * @param start The start to set.
     */
    public void setStart(long start) {
        this.start = start;
    }
    
    /**
     * @return Returns the start.
     */
    public long getStart() {
        return this.start;
    }
    
    /**
     * @return Returns the metadata.
     */
    public Metadata getMetadata() {
        return this.metadata;
    }
}
