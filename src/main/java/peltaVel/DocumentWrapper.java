package peltaVel;

import generator.SvgDocument;

import java.io.File;

/**
 * This is a helper class which holds the InputWrapper of the original
 * peltaVel source, the output file and the generated document.
 * 
 */
public class DocumentWrapper {

    private InputWrapper inputWrapper = null;

    private File output = null;

    /**
     * Null until setDoc is called; the constructor records only input and output.
     */
    private SvgDocument doc = null;

    /**
     * False unless changed through setScale. The constructor never sets it.
     */
    private boolean scale = false;

    /**
     * Constructor a new DocumentWrapper with the given input and output.
     * 
     * @param inputWrapper
     *            the InputWrapper
     * @param output
     *            the output
     */
    public DocumentWrapper(InputWrapper inputWrapper, File output) {
        // Both values are stored as given, with no null check.
        this.inputWrapper = inputWrapper;
        this.output = output;
    }

    /**
     * @return Returns the inputWrapper.
     */
    public InputWrapper getInputWrapper() {
        return this.inputWrapper;
    }

    /**
     * @return Returns the output.
     */
    public File getOutput() {
        return this.output;
    }

    /**
     * @return Returns the doc.
     */
    public SvgDocument getDoc() {
        return this.doc;
    }

    /**
     * @param doc
     *            The doc to set.
     */
    public void setDoc(SvgDocument doc) {
        this.doc = doc;
    }

    /**
     * @return Returns the scale.
     */
    public boolean isScale() {
        return this.scale;
    }

    /**
     * @param scale
     *            The scale to set.
     */
    public void setScale(boolean scale) {
        this.scale = scale;
    }
}
