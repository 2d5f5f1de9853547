package peltaVel;

import java.util.List;

import org.jdom.Element;

/**
 * This class represents the metadata of a eLS element.
 * 
 */
public class Metadata {
    /**
     * Every field is filled once in the constructor and stays null when no layer provides the
     * value.
     */
    private Person[] authors = null;

    private String date = null;

    private String description = null;

    private Person[] editors = null;

    private String site = null;

    private Person speaker = null;

    private String title = null;

    /**
     * The constuctor of this class needs the first metadata
     * values. Each layer(lecture, topic, slide) has a metadata
     * element defined. The values are inter layers temporal different
     * defined but mostly not every layer contains the information which
     * we need.
     * <br>
     * This constructor looks up every value in
     * <code>lectureLayer</code>, <code>topicLayer</code> and <code>slideLayer</code>,
     * in this order, and takes the first layer which defines it.
     * 
     * @param lectureLayer the first metadata element to search
     * @param topicLayer the second metadata element to search
     * @param slideLayer the third metadata element to search
     */
    public Metadata(Element lectureLayer, Element topicLayer, Element slideLayer) {
        // Precedence follows argument position alone, whatever the parameter names say. Each field
        // is resolved independently, so title may come from one layer and speaker from another.
        this.title = getMetainfo("content", "title", lectureLayer, topicLayer, slideLayer);
        this.description = getMetainfo("content", "description", lectureLayer, topicLayer, slideLayer);
        this.authors = getPersonMetainfos("creation", "author", lectureLayer, topicLayer, slideLayer);
        this.editors = getPersonMetainfos("update", "editor", lectureLayer, topicLayer, slideLayer);
        this.speaker = getPersonMetainfo("presentation", "speaker", lectureLayer, topicLayer, slideLayer);
        this.site = getMetainfo("presentation", "site", lectureLayer, topicLayer, slideLayer);
        this.date = getMetainfo("presentation", "date", lectureLayer, topicLayer, slideLayer);
    }
    
    /**
     * This method retrieves the single Person-metadata from the metadata elements
     * defined by <code>metadataSubelement</code>, <code>metadata</code>, 
     * <code>lectureLayer</code>, <code>topicLayer</code> and <code>slideLayer</code>.
     * It returns all the contents of the tag as Strings inside a Person.
     * @param metadataSubelement the metadata subelement name
     * @param metadata the metadata
     * @param lectureLayer the lecture Layer
     * @param topicLayer the topic Layer
     * @param slideLayer the slide Layer
     * @return the Person containing the data of the first metadata element within the first metadataSubelement
     */
    private Person getPersonMetainfo(String metadataSubelement,
                                     String metadata,
                                     Element lectureLayer,
                                     Element topicLayer,
                                     Element slideLayer) {
        return getPersonMetainfoHelper(retrieveMetainfos(metadataSubelement, metadata, lectureLayer, topicLayer, slideLayer));
    }
    
    /**
     * This method retrieves the Person-metadata from the metadata elements
     * defined by <code>metadataSubelement</code>, <code>metadata</code>,
     * <code>lectureLayer</code>, <code>topicLayer</code> and <code>slideLayer</code>.
     * It returns all the contents of the tag as String inside all the Person Objects.
     * @param metadataSubelement the metadata subelement name
     * @param metadata the metadata
     * @param lectureLayer the lecture Layer
     * @param topicLayer the topic Layer
     * @param slideLayer the slide Layer
     * @return all the Person containing the data of all metadata elements with the name <code>metadata</code> 
     *         within all the metadataSubelement
     */
    private Person[] getPersonMetainfos(String metadataSubelement,
                                        String metadata,
                                        Element lectureLayer,
                                        Element topicLayer,
                                        Element slideLayer) {
        return getPersonMetainfosHelper(retrieveMetainfos(metadataSubelement, metadata, lectureLayer, topicLayer, slideLayer));
    }
    
    /**
     * This method retrieves the metadata from the metadata elements
     * defined by <code>metadataSubelement</code>, <code>metadata</code>,
     * <code>lectureLayer</code>, <code>topicLayer</code> and <code>slideLayer</code>.
     * It returns all the contents of the tag as a String.
     * @param metadataSubelement the metadata subelement name
     * @param metadata the metadata
     * @param lectureLayer the lecture Layer
     * @param topicLayer the topic Layer
     * @param slideLayer the slide Layer
     * @return the contents of the first metadata element with the name <code>metadata</code> 
     *         within the first metadataSubelement
     */
    private String getMetainfo(String metadataSubelement,
                               String metadata,
                               Element lectureLayer,
                               Element topicLayer,
                               Element slideLayer) {
        // Only the first matching element is used, with its text trimmed. Null when no layer has
        // the subelement or it has no matching child.
        Element[] back = retrieveMetainfos(metadataSubelement, metadata, lectureLayer, topicLayer, slideLayer);
        if(back == null || back.length == 0){
            return null;
        } else{
            return back[0].getTextTrim();
        }
    }

    /**
     * This method retrieves all the metadata from the metadata elements
     * defined by <code>metadataSubelement</code>, <code>metadata</code>,
     * <code>lectureLayer</code>, <code>topicLayer</code> and <code>slideLayer</code>.
     * It returns all the contents of the tag as a array.
     * @param metadataSubelement the metadata subelement name
     * @param metadata the metadata
     * @param lectureLayer the lecture Layer
     * @param topicLayer the topic Layer
     * @param slideLayer the slide Layer
     * @return the contents of all the metadata elements with the name <code>metadata</code> 
     *         within all the metadataSubelement
     */
    private Element[] retrieveMetainfos(String metadataSubelement,
                                        String metadata,
                                        Element lectureLayer,
                                        Element topicLayer,
                                        Element slideLayer) {
        // A layer ends the search as soon as it contains the subelement, even with no matching
        // child. The empty array is then returned and later layers are not consulted.
        Element[] back = retrieveMetainfosHelper(metadataSubelement, metadata, lectureLayer);
        if(back != null){
            return back;
        }
        back = retrieveMetainfosHelper(metadataSubelement, metadata, topicLayer);
        if(back != null){
            return back;
        }
        back = retrieveMetainfosHelper(metadataSubelement, metadata, slideLayer);
        if(back != null){
            return back;
        }
        return null;
    }
    
    private Element[] retrieveMetainfosHelper(String metadataSubelement,
                                              String metadata,
                                              Element layer) {
        // Null means the layer or its subelement is absent, which lets the caller fall through. An
        // empty array means the subelement exists.
        if(layer == null){
            return null;
        }
        Element[] back = null;
        if(layer != null){
            Element element = layer.getChild(metadataSubelement);
            if(element != null){
                List list = element.getChildren(metadata);
                if(list != null){
                    int length = list.size();
                    back = new Element[length];
                    for(int i=0;i<length;i++){
                        back[i] = (Element)list.get(i);
                    }
                }
            }
        }
        return back;
    }
    
    /**
     * Builds every person and keeps the first; null when nothing matched.
     */
    private Person getPersonMetainfoHelper(Element[] values){
        if(values == null){
            return null;
        }
        Person[] back = getPersonMetainfosHelper(values);
        if(back == null || back.length == 0){
            return null;
        }else{
            return back[0];
        }
    }
    
    /**
     * Each element yields name and company from its first such child and all email children as an
     * array. Null in gives null out.
     */
    private Person[] getPersonMetainfosHelper(Element[] values) {
        if(values == null){
            return null;
        }
        int length = values.length;
        Person[] back = new Person[length];
        for(int i = 0; i < length; i++){
            Element element = values[i];
            String name = getMetadate("name", element);
            String company = getMetadate("company", element);
            String[] email = getMetadata("email", element);
            Person person = new Person();
            person.setCompany(company);
            person.setEmail(email);
            person.setName(name);
            back[i] = person;
        }
        return back;
    }

    /**
     * Text is returned untrimmed, unlike getMetainfo. Absent children give an empty array.
     */
    private String[] getMetadata(String metadata,
                                 Element originElement) {
        
        if(originElement == null){
            return null;
        }
        String[] back = null;
        List metainfos = originElement.getChildren(metadata);
        if(metainfos != null){
            int length = metainfos.size();
            back = new String[length];
            for(int i=0;i<length;i++){
                Element element = (Element)metainfos.get(i);
                back[i] = element.getText();
            }
        }
        return back;
    }
    
    /**
     * Only the first child of that name is read, untrimmed; absent gives null.
     */
    private String getMetadate(String metadata,
            Element originElement) {
        
        if(originElement == null){
            return null;
        }
        String back = null;
        Element metadataElement = originElement.getChild(metadata);
        if(metadataElement != null){
            back = metadataElement.getText();
        }
        return back;
    }

    /**
     * @return Returns the authors.
     */
    public Person[] getAuthors() {
        // Internal array returned directly; it may be null.
        return this.authors;
    }

    /**
     * @return Returns the date.
     */
    public String getDate() {
        return this.date;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @return Returns the editors.
     */
    public Person[] getEditors() {
        return this.editors;
    }

    /**
     * @return Returns the site.
     */
    public String getSite() {
        return this.site;
    }

    /**
     * @return Returns the speaker.
     */
    public Person getSpeaker() {
        return this.speaker;
    }

    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return this.title;
    }
}
