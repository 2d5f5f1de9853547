package peltaVel;

/**
 * This class represents a Topic in a peltaVel: its slides, in document
 * order, and its metadata.
 */
public class Topic {

    private Slide[] slides = null;

    private Metadata metadata = null;

    /**
     * Constructs a new Topic with the given slides and metadata.
     * 
     * @param slides the slides of this topic
     * @param metadata the metadata of this topic
     */
    public Topic(Slide[] slides, Metadata metadata) {
        this.slides = slides;
        this.metadata = metadata;
    }

    /**
     * @return Returns the slides.
     */
    public Slide[] getSlides() {
        return this.slides;
    }
}
