/*
 * Builds the SVG fragments of a timed slide presentation with JDOM: a top progress panel (timer,
 * progress bar, buttons, per-slide captions) and an additional-info panel showing each slide's
 * snapshot and metadata. The pieces are tied together by SMIL animate/set elements whose begin
 * values name element ids or events (start.click, progress<n>.end, hideSlideLabel<n>.end,
 * slide<n>_hide.end), so each slide's items appear when the previous slide's timing ends.
 * initProgressPanel returns the progress_bar rect, and updateProgressPanel works on that rect: it
 * animates its width and adds captions to its parent group, once per slide for nr 0 to size-1.
 * initAdditionalInfoPanel adds the per-slide snapshot sets, and every visible label string comes
 * from getLabel, which reads the labels.xml document loaded in the constructor for the chosen
 * language.
 */
package peltaVel;

import generator.Constants;
import generator.SVGUtil;
import generator.SvgElement;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class GeneratorHelper {

  /**
   * Parsed labels.xml, read by every getLabel call; set once in the constructor.
   */
  private Document labels;

  /**
   * Language id, used by getLabel both as an XPath predicate and as the name of the child element
   * whose text is the label.
   */
  private String lang;

  /**
   * Loads labels.xml from the current working directory and fails fast: a missing or unparsable
   * file prints a message to stderr and throws a plain Exception, so no helper exists without
   * labels.
   */
  public GeneratorHelper(String lang) throws Exception {
    this.lang = lang;
    File f = new File("labels.xml");
    if( !f.exists() ) {
      System.err.println("Error: 'labels.xml' not found! Program terminated!");
      throw new Exception();
    }
    // Non-validating SAX build through the Xerces parser class named here (the false turns
    // validation off).
    SAXBuilder sb = new SAXBuilder("org.apache.xerces.parsers.SAXParser", false );

    try {
      labels = sb.build( new FileInputStream(f) );
    } catch(Exception e) {
      e.printStackTrace();
      System.err.println("Error: can't proceed 'label.xml'! Program terminated!");
      throw new Exception();
    }
  }

  /**
   * Adds a group under root that fades to opacity 0 over 1s while the pointer is over the
   * hide_slide_button rect (created by addHideAnnotationsButton) and back to 1 on mouseout; fill
   * freeze keeps each end value, and the caller puts the content to hide inside the returned
   * group.
   */
  public SvgElement createHidableGroup( SvgElement root ) {
    SvgElement inner = SVGUtil.createElement("g", root );
    SVGUtil.createElement("animate", inner, new String[][] { {"fill", "freeze"}, { "attributeName", "opacity"}, {"begin", "hide_slide_button.mouseover"}, {"to", "0"}, {"dur", "1s"}});
    SVGUtil.createElement("animate", inner, new String[][] { {"fill", "freeze"}, { "attributeName", "opacity"}, {"begin", "hide_slide_button.mouseout"}, {"to", "1"}, {"dur", "1s"}});
    return inner;
  }

  /**
   * Adds one slide's timing to the panel: a width animation on the progress bar, a caption with
   * title and duration, a "slide x / size" counter and the slide's metadata group under caller. nr
   * is the zero-based slide index, and the calls chain through ids built from nr-1, so the slides
   * need consecutive indices starting at 0.
   */
  public void updateProgressPanel(SvgElement progressbarObj, SvgElement caller, Slide slide, int nr, int size) {
    long duration = slide.getDuration();

    // animate the width of the progressbar for this slide
    SvgElement progressAnim = SVGUtil.createElement("animate", progressbarObj, new String[][] { { "id", "progress" + nr }, { "to", "280" }, { "attributeName", "width" }, { "dur", duration + "ms" } });

    // Slide 0's bar animation starts with the start button; every later one starts when
    // progress<nr-1> ends, so the bar runs 0 to 280 wide once per slide, back to back.
    if( nr == 0 ) {
      progressAnim.addAttribute("begin", "start.click");
    } else {
      progressAnim.addAttribute("begin", "progress" + (nr - 1) + ".end");
    }

    // Only the last slide's animation freezes at full width; the earlier ones drop back to their
    // base width when they end, following SMIL's default fill.
    if( nr == size -1 ) {
      progressAnim.addAttribute("fill", "freeze");
    }

    // show/hide headline
    SvgElement dinamicArea = progressbarObj.getParent();
    Metadata m = slide.getMetadata();
    String title = m.getTitle();
    // A null or blank title falls back to the "novalue" label without a colon.
    if(title == null || title.trim().equals("") ) {
      title = getLabel("novalue", false);
    }

    // The formatted duration is appended to the title, e.g. a 90000 ms slide titled "Intro" gives
    // "Intro (1:30)"; this extended title is also what addMetaInfo shows.
    String durationstring = formatMillis( duration );
    title = title + " (" + durationstring + ")";
    progressPanelAddInfo( slide, dinamicArea, nr, size, duration, title, getLabel("title"), 10, 40, true, "12", false );

    // show/hide the "slide x/size text"
    SvgElement obj = SVGUtil.createElement("text", dinamicArea, new String[][] { { "x", "10" }, { "y", "19" }, { "fill", "white" }, { "font-family", "Arial, Helvetica, sans-serif" }, { "font-size", "12" }, {"visibility", "hidden"} });
    // getLabel adds a colon and space, so the counter reads like "<label>: 3 / 10"; it sits at the
    // same position as the progress_text label, which is hidden on start.click.
    obj.addText( getLabel("slide") + (nr+1) + " / " + size);
    SvgElement animShow = SVGUtil.createElement("animate", obj, new String[][] { { "attributeName", "visibility" }, { "to", "visible" }, { "dur", "1s" }, { "fill", "freeze" } });
    SvgElement animHide = null;
    // The last slide has no hide animation, so its counter stays visible once shown.
    if( nr != size -1) {
      animHide = SVGUtil.createElement("animate", obj, new String[][] { { "id", "hideSlideLabel" + nr }, { "attributeName", "visibility" }, { "to", "hidden" }, { "dur", "1s" }, { "fill", "freeze" } });
    }
    // Hiding begins one second before the slide's end and lasts 1s: for duration 5000 the hide of
    // slide 0 starts at start.click+4000ms and ends at 5000 ms, the moment hideSlideLabel0 ends
    // and slide 1's counter is shown; a duration below 1000 gives a negative offset.
    if( nr == 0 ) {
      animShow.addAttribute("begin", "start.click");
      if( animHide != null) {
          animHide.addAttribute("begin", "start.click+" + (duration - 1000) + "ms");
      }
    } else {
      animShow.addAttribute("begin", "hideSlideLabel" + (nr-1) + ".end");
      if( animHide != null ) {
          animHide.addAttribute("begin", "hideSlideLabel" + (nr-1) + ".end+" + (duration - 1000) + "ms");
      }
    }

    // update the "additionalInfo"-group
    Person[] author = m.getAuthors();
    String date = m.getDate();
    String desc = m.getDescription();
    String site = m.getSite();
    Person speaker = m.getSpeaker();
    String picture = slide.getPlaceholderUrl();

    // The resolution string is width "x" height, e.g. "1024x768".
    addMetaInfo(caller, author, date, title, desc, site, speaker, slide.getWidth() + "x" + slide.getHeight(), picture, nr, size, duration);
  }

  /**
   * Builds the slide's metadata group under root, starting at opacity 0 so only the fade
   * animations from createMetaSubElements make it visible; each line is a text:wrap element with a
   * label prefix.
   */
  private void addMetaInfo(SvgElement root, Person[] author, String date, String title, String desc, String site, Person speaker, String res, String picture, int nr, int size, long duration) {
    int lastSlide = size - 1;
    SvgElement group = SVGUtil.createElement("g", root, new String[][] { {"opacity", "0"} });
    createMetaSubElements(group, nr, lastSlide, duration);
    // A non-blank description is added in parentheses to the title, which already carries the
    // duration.
    if(desc != null && !desc.trim().equals("") ) {
      title = title + " (" + getLabel("desc") + desc + ")";
    }
    // Four wrapped lines in this order: title, presentation (speaker, date, site), authors,
    // resolution.
    createTextWrap(group, getLabel("title"), title);
    // A missing speaker, date or site shows the "novalue" label in its place, not "null".
    String novalue = getLabel("novalue", false).trim();
    createTextWrap(group, getLabel("presentation"), (speaker == null ? novalue : getPerson(speaker)) + ", " + (date == null ? novalue : date) + ", " + (site == null ? novalue : site));
    createTextWrap( group, getLabel("author"), getPersons(author) );
    createTextWrap(group, getLabel("res"), res );
  }

  /**
   * Prefixes value with its label and writes it as a text:wrap element in the
   * Constants.NS_TEXTWRAP namespace; a null or blank value becomes the "novalue" label.
   */
  private void createTextWrap(SvgElement root, String title, String value) {
    if( value == null || value.trim().equals("") ) {
      value = getLabel("novalue", false);
    }
    title = title + value;
    Namespace ns = Namespace.getNamespace("text", Constants.NS_TEXTWRAP);
    SvgElement el = new SvgElement("wrap", root, ns);
    // The element is appended to root explicitly with addContent rather than through
    // SVGUtil.createElement.
    root.addContent(el);
    el.addAttribute("style", "font-family: Arial, Helvetica, sans-serif;text-rendering: optimizeLegibility;text-align:left;color:#333399;");
    el.addText( title );
  }

  /**
   * Fades the metadata group in over 1s (slide 0 on doc.load, later slides when slide<nr-1>_hide
   * ends) and, except on the last slide, fades it out starting one second before the slide's
   * duration ends.
   */
  private void createMetaSubElements(SvgElement root, int nr, int lastSlide, long duration) {
    if(nr == 0) {
      SVGUtil.createElement("animate", root, new String[][] { { "begin", "doc.load" }, { "to", "1" }, { "dur", "1s" }, { "attributeName", "opacity" }, { "fill", "freeze" } });
    } else {
      SVGUtil.createElement("animate", root, new String[][] { { "begin", "slide" + (nr-1) + "_hide.end" }, { "attributeName", "opacity" }, { "to", "1" }, { "dur", "1s" }, { "fill", "freeze" } });
    }
    if(nr != lastSlide) {
      if(nr == 0) {
        // Slide 0 fades in on load, but its fade-out is timed from start.click, e.g.
        // start.click+4000ms for a 5000 ms slide.
        SVGUtil.createElement("animate", root, new String[][] { {"attributeName", "opacity" }, { "to", "0" }, { "fill", "freeze" }, {"dur", "1s"}, {"begin", "start.click+" + (duration - 1000) + "ms"} });
      } else {
        SVGUtil.createElement("animate", root, new String[][] { {"attributeName", "opacity" }, { "to", "0" }, { "fill", "freeze" }, {"dur", "1s"}, {"begin", "slide" +(nr-1)+ "_hide.end+" + (duration-1000) + "ms"} });
      }
    }
  }

  /**
   * Returns null for a null person, otherwise the single-element form of getPersons.
   */
  private String getPerson( Person author ) {
    if(author == null ) {
      return null;
    }
    Person[] a = new Person[1];
    a[0] = author;
    return getPersons(a);
  }

  /**
   * Formats people as "name (company, mail1, mail2)" joined by ", ", e.g. two authors give "A (X,
   * a@x) , B (Y, b@y, c@y)" without the space before the comma; a null array gives null and an
   * empty array gives "".
   */
  private String getPersons(Person[] author) {
    String aut = null;
    if( author == null ) {
      aut = null;
    } else {
      aut = "";
      int autlen = author.length;
      for(int i = 0; i < autlen; i++) {
        String name = author[i].getName();
        String[] mailarray = author[i].getEmail();
        String mails = "";
        // Mail addresses are joined with ", " and no separator follows the last one; an empty mail
        // array leaves "name (company, )".
        for(int m = 0; m < mailarray.length; m++) {
          mails = mails + mailarray[m];
          if( m < mailarray.length - 1 ) {
            mails = mails + ", ";
          }
        }
        String company = author[i].getCompany();
        aut = aut + name + " (" + company + ", " + mails + ")";
        if( i < autlen - 1 ) {
          aut = aut + ", ";
        }
      }
    }
    return aut;
  }

  /**
   * Adds one per-slide text that is shown and hidden on the same schedule as the slide. visible
   * selects white text started by the start button, otherwise dark text shown on document load.
   * noGroup is not read.
   */
  private void progressPanelAddInfo( Slide slide, SvgElement root, int nr, int size, long duration, String title, String pre, int x, int y, boolean visible, String fontSize, boolean noGroup) {
    // Truncation keeps at most 70 characters: a 75-character labelled title becomes its first 67
    // characters plus "...", and a title of exactly 70 is also cut to 67 plus "...".
    int lastSlide = size - 1;
    String labelledTitle = pre + title;
    if( labelledTitle.length() >= 70 ) {
      labelledTitle = labelledTitle.substring(0, 67);
      labelledTitle = labelledTitle + "...";
    }

    SvgElement obj = SVGUtil.createElement("text", root, new String[][] { { "x", x + "" }, { "y", y + "" }, { "font-size", fontSize }, { "font-family", "Arial, Helvetica, sans-serif" }, {"display", "none"}});
    if( visible ) {
      obj.addAttribute("fill", "white");
    } else {
      obj.addAttribute("fill", "#333399");
    }
    obj.addText( labelledTitle );
    // The show animation has id show<nr>; slide 0 starts on the start button for white text and on
    // document load for dark text, later slides when slide<nr-1>_hide ends.
    SvgElement animShow = SVGUtil.createElement("animate", obj, new String[][] { {"id", "show" + nr}, { "attributeName", "display" }, { "to", "inline" }, { "fill", "freeze" }, { "dur", "1s" } });
    if(nr == 0) {
      if( !visible ) {
        animShow.addAttribute("begin", "doc.load");
      } else {
        animShow.addAttribute("begin", "start.click");
      }
    } else {
      animShow.addAttribute("begin", "slide" + (nr-1) + "_hide.end");
    }

    // As with the counter, the last slide's text is never hidden, and the others switch to display
    // none one second before their duration ends.
    if( nr != lastSlide) {
      SvgElement animHide = SVGUtil.createElement("animate", obj, new String[][] { { "attributeName", "display" }, { "to", "none" }, { "fill", "freeze" }, { "dur", "1s" } });
      if(nr == 0) {
        animHide.addAttribute("begin", "start.click+" + (duration - 1000) + "ms");
      } else {
        animHide.addAttribute("begin", "slide" +(nr-1)+ "_hide.end+" + (duration-1000) + "ms");
      }
    }
  }

  /**
   * Builds the additional-info panel under root: a group shown at load, hidden on start.click, and
   * toggled by clicks on additional_info_button1 (show) and additional_info_button2 (hide),
   * holding a drop-shadowed background and a snapshot image whose sets follow the slide timing.
   */
  public SvgElement initAdditionalInfoPanel( SvgElement root, Slide[] slides ) {

    // initialze the main group for this info
    SvgElement all = SVGUtil.createElement("g", root, new String[][] { { "display", "block" }, {"id", "additionalInfo" } });
    // The set has no duration, so display stays none after start until one of the two button
    // animations changes it.
    SVGUtil.createElement("set", all, new String[][] { { "attributeName", "display" }, { "begin", "start.click" }, { "to", "none" } });
    SVGUtil.createElement("animate", all, new String[][] { { "attributeName", "display" }, { "dur", "1s" }, { "begin", "additional_info_button1.click" }, { "to", "block" }, { "fill", "freeze" } });
    SVGUtil.createElement("animate", all, new String[][] { { "attributeName", "display" }, { "dur", "1s" }, { "to", "none" }, { "begin", "additional_info_button2.click" }, { "fill", "freeze" } });

    /*
     * This clip path will clip two rectangles, which "overlap" our clip area.
     * They will be moved away, which is inheriting in a shrinking of the actual clip area.
     */
    SvgElement defs = SVGUtil.createElement("defs", all);
    SvgElement backgroundClip = SVGUtil.createElement("clipPath", defs, new String[][] { { "id", "clip_progresspanel_info" } });

    // The two clip strips form an L along the bottom and right edges: the bottom strip covers x 10
    // to 430 at y 355 to 360, the right strip x 425 to 430 at y 60 to 355.
    SvgElement bottomClip = SVGUtil.createElement("rect", backgroundClip, new String[][] { { "x", "10" }, { "y", "355" }, { "width", "420" }, { "height", "5" } });
    
    // The background spans x 5 to 425 and y 55 to 355, and the shadow rect is shifted by 5 to x 10
    // to 430 and y 60 to 360, so clipping leaves a 5-pixel shadow visible only right of and below
    // the background.
    SvgElement rightClip = SVGUtil.createElement("rect", backgroundClip, new String[][] { { "x", "425" }, { "y", "60" }, { "width", "5" }, { "height", "295" } });

    /*
     * This is the background of our additional info.
     */
    SvgElement backGround = SVGUtil.createElement("rect", all, new String[][] { { "x", "5" }, { "y", "55" }, { "width", "420" }, { "height", "300" }, { "fill", "#99CCFF" },  { "stroke", "grey" }, { "stroke-width", "1" }});
    
    /*
     * This is the dropshaddow-layer of our additional info.
     */
    SvgElement backGroundShaddow = SVGUtil.createElement("rect", all, new String[][] { { "x", "10" }, { "y", "60" }, { "width", "420" }, { "height", "300" }, { "fill", "black" }, { "opacity", "0.4" }, {"clip-path", "url(#clip_progresspanel_info)"}});

    /*
     * This image-object will hold the picture of the slide.
     */
    SvgElement img = SVGUtil.createElement("image", all, new String[][] { { "height", "155" }  });
    Namespace ns = Namespace.getNamespace("xlink", Constants.NS_XLINK);
    // The xlink:href starts empty; each slide's addSetImage supplies the placeholder URL when that
    // slide begins.
    img.addAttribute("href", "", ns);

    // add some set elements (colors, gouped objects)
    for( int i = 0; i < slides.length; i++) {
      // Every slide gets one set on each clip strip, on the background, on the shadow and on the
      // image, ids indexed by slide (clip_bottom<i>, clip_right<i>, progresspanel<i>,
      // dropshaddow<i>, snapshot_x<i>, snapshot_y<i>); none of the first four carries a "to"
      // value.
      Slide slide = slides[i];

      // Slide 0's sets begin on doc.load; each later slide's begin when slide<i-1>_hide ends, the
      // same event the slide's captions use.
      if( i == 0 ) {
        SVGUtil.createElement("set", bottomClip, new String[][] { { "begin", "doc.load" }, { "attributeName", "y" }, {"id", "clip_bottom" + i } });

        SVGUtil.createElement("set", rightClip, new String[][] { { "id", "clip_right" + i }, { "begin", "doc.load" }, { "attributeName", "height" } });

        SVGUtil.createElement("set", backGround, new String[][] { { "id", "progresspanel" + i  }, { "begin", "doc.load" }, { "attributeName", "height" } });
        SVGUtil.createElement("set", backGroundShaddow, new String[][] { { "id", "dropshaddow" + i  }, { "begin", "doc.load" }, { "attributeName", "height" } });
        addSetImage(img, slide, "doc.load", i);
      } else {
        SVGUtil.createElement("set", bottomClip, new String[][] { { "begin", "slide" + (i-1) + "_hide.end" }, { "attributeName", "y" }, {"id", "clip_bottom" + i } });

        SVGUtil.createElement("set", rightClip, new String[][] { { "id", "clip_right" + i }, { "begin", "slide" + (i-1) + "_hide.end" }, { "attributeName", "height" } });

        SVGUtil.createElement("set", backGround, new String[][] { { "id", "progresspanel" + i  }, { "begin", "slide" + (i-1) + "_hide.end" }, { "attributeName", "height" } });
        SVGUtil.createElement("set", backGroundShaddow, new String[][] { { "id", "dropshaddow" + i  }, { "begin", "slide" + (i-1) + "_hide.end" }, { "attributeName", "height" } });
        addSetImage(img, slide, "slide" + (i-1) + "_hide.end", i);
      }
    }
    return all;
  }

  /**
   * Sets the snapshot's href, width, x and y on the image when beginning fires; the height is
   * fixed at 155 by the image element.
   */
  private void addSetImage(SvgElement img, Slide slide, String beginning, int nr) {
    // set the URL to the picture object
    SVGUtil.createElement("set", img, new String[][] { { "attributeName", "href" }, { "to", slide.getPlaceholderUrl() }, { "begin", beginning } });
    // Width scales with the slide's aspect ratio at height 155: a 1024x768 slide gives preFactor
    // 768/155 ≈ 4.955 and width 1024/4.955 ≈ 206.7, truncated to 206.
    double preFactor = slide.getHeight() / 155.0;
    double width = slide.getWidth() / preFactor;
    int widthInt = (int) width;
    SVGUtil.createElement("set", img, new String[][] { { "attributeName", "width" }, { "to", widthInt + "" }, { "begin", beginning } });
    // The x and y sets carry ids snapshot_x<nr> and snapshot_y<nr> but no "to" value.
    SVGUtil.createElement("set", img, new String[][] { { "id", "snapshot_x" + nr }, { "attributeName", "x" }, {"begin", beginning} });
    SVGUtil.createElement("set", img, new String[][] { { "id", "snapshot_y" + nr }, { "attributeName", "y" }, {"begin", beginning} });
  }

  /**
   * Builds the top panel under root in paint order (later children are drawn above earlier ones)
   * and returns the progress_bar rect, whose parent is the info-panel group; updateProgressPanel
   * relies on that parent to place its captions. size and duration are only used for the pre-start
   * title and the start button's script call.
   */
  public SvgElement initProgressPanel(SvgElement root, int size, long duration) {
    /*
     * This group contains all other objects of the progress-panel group.
     * Collecting them into this group will make it easier, if we want to hide/highlight all panels at once.
     */
    SvgElement all = SVGUtil.createElement("g", root, new String[][] { {"id", "progress"}, { "opacity", "1" } });

    // set some event-listener to the "progress"-panel.
    initMouseEvents( all );

    // add the timer at top-right position of the screen
    addTimer(all);

    // this is the "info-panel" group, it contains all elements besides the timer.
    SvgElement infoPanelG = SVGUtil.createElement("g", all, new String[][] { {"id", "info-panel"} });

    // this is the background of the "progress"-panel. It always exists (even if lecture is running).
    SVGUtil.createElement("rect", infoPanelG, new String[][] { { "id","progress_panel"}, { "x","5"},  { "y","5"},  { "width","420"},  { "height","40"},  { "fill","#006699"},  { "stroke","grey"},  { "stroke-width","1"}});

    // display the label "progress" very left.
    addLabelProgressBar(infoPanelG);

    // add the progressbar itself.
    SvgElement progressBar = addProgressBar(infoPanelG);

    // add all other buttons and info
    addButtons(root, infoPanelG, duration);

    // The overview line (slide count and total duration) replaces nothing else at start; it simply
    // disappears on start.click.
    addLectureTitle(infoPanelG, size, duration);

    // The returned rect starts at width 0; only updateProgressPanel's animations widen it.
    return progressBar;
  }

  /**
   * Adds the clickable timer box (onclick calls switchTimer()) at x 440 to 620, y 5 to 45, with a
   * 5-pixel clipped shadow like the info panel's.
   */
  private void addTimer(SvgElement root) {
    SvgElement all = SVGUtil.createElement("g", root, new String[][] { { "id", "timer_g" }, { "onclick", "switchTimer()" } });
    SVGUtil.createElement("rect", all, new String[][] { { "x", "440" }, { "y", "5" }, { "width", "180" }, { "height", "40" }, { "fill", "#006699" }, { "stroke", "grey" }, { "stroke-width", "1" } });
    // Two texts overlap at the same place: "0:00:00" at opacity 1 and "-0:00:00" at opacity 0,
    // with ids timer and timer2.
    SVGUtil.createElement("text", all, new String[][] { { "id", "timer" }, { "x", "470" }, { "y", "37" }, { "fill", "white" }, { "font-family", "Arial, Helvetica, sans-serif" }, { "font-size", "36" }, { "opacity", "1" } }, "0:00:00");

    SVGUtil.createElement("text", all, new String[][] { { "id", "timer2" }, { "x", "465" }, { "y", "37" }, { "fill", "white" }, { "font-family", "Arial, Helvetica, sans-serif" }, { "font-size", "36" }, { "opacity", "0" } }, "-0:00:00");

    SvgElement defs = SVGUtil.createElement("defs", all);
    // Shadow clip strips: bottom at x 445 to 625, y 45 to 50; right at x 620 to 625, y 10 to 50.
    SvgElement clip = SVGUtil.createElement("clipPath", defs, new String[][] { { "id", "clip_timer" } });
    SVGUtil.createElement("rect", clip, new String[][] { { "x", "445" }, { "y", "45" }, { "width", "180" }, { "height", "5" } });
    SVGUtil.createElement("rect", clip, new String[][] { { "x", "620" }, { "y", "10" }, { "width", "5" }, { "height", "40" } });

    // The shadow rect is the timer box shifted by 5 on both axes and, at 185 wide, reaches the
    // right clip strip; only the two strips are drawn.
    SVGUtil.createElement("rect", all, new String[][] { { "x", "445" }, { "y", "10" }, { "height", "40" }, { "width", "185" }, { "fill", "black" }, { "opacity", "0.4" }, { "clip-path", "url(#clip_timer)" } });
  }

  /**
   * Adds the "progress" label, hidden once start is clicked, plus fixed "0%" and "100%" texts at x
   * 80 and 382, either side of the bar that runs from x 100 to 380.
   */
  private void addLabelProgressBar(SvgElement all) {
    // add text which shows the percentage of the progress.
    // this is the "progress" label, which will be hidden as soon, as the lecture starts.
    SvgElement progressLabel = SVGUtil.createElement("text", all, new String[][] { {"id", "progress_text"},  { "x","10"},  { "y","19"},  { "fill","white"},  { "font-family","Arial, Helvetica, sans-serif"},  { "font-size","12"},  {"visibility", "visible"}});
    progressLabel.addText( getLabel("progress") );
    // From start.click on, the slide counter texts from updateProgressPanel take this spot.
    SVGUtil.createElement("set", progressLabel, new String[][] { { "attributeName", "visibility" }, { "begin", "start.click" }, { "to", "hidden" } });
    // this is the text for the percentage between 0% and 100%
    SvgElement startLabel = SVGUtil.createElement("text", all, new String[][] { { "id", "label1" },  { "x","80"},  { "y","19"},  { "fill","white"},  { "font-family","Arial, Helvetica, sans-serif"},  { "font-size","12"}});
    startLabel.addText("0%");
    // this is the text at the very right (100%)
    SvgElement endLabel = SVGUtil.createElement("text", all, new String[][] { { "id", "label2" },  { "x","382"},  { "y","19"},  { "fill","white"},  { "font-family","Arial, Helvetica, sans-serif"},  { "font-size","12"}});
    endLabel.addText("100%");
  }

  /**
   * Draws the bar's grey border, the panel's clipped drop shadow and finally the bar itself; the
   * bar is 0 wide at x 100 and grows to 280, exactly filling the 280-wide border.
   */
  private SvgElement addProgressBar(SvgElement all) {
    // the rectangle which surrounds the progressbar
    SVGUtil.createElement("rect", all, new String[][] { {"id", "progress_border" }, { "x", "100" }, { "y", "10" },  { "fill","none"},  { "stroke","grey"},  { "stroke-width","1"},  { "height","10"},  { "width","280"}});

    SvgElement defs = SVGUtil.createElement("defs", all);
    SvgElement clip = SVGUtil.createElement("clipPath", defs, new String[][] { { "id", "clip_progresspanel" } });
    // Same L-shaped clip as the info panel: a 5-pixel strip below the panel (y 45 to 50) and one
    // right of it (x 425 to 430).
    SVGUtil.createElement("rect", clip, new String[][] { { "x", "10" }, { "y", "45" }, { "width", "415" }, { "height", "5" } });
    SVGUtil.createElement("rect", clip, new String[][] { { "x", "425" }, { "y", "10" }, { "width", "5" }, { "height", "40" } });

    // The shadow rect is the panel background (x 5, y 5, 420x40) shifted by 5 on both axes, so
    // only the strips outside the background show.
    SVGUtil.createElement("rect", all, new String[][] { { "x", "10" }, { "y", "10" }, { "height", "40" }, { "width", "420" }, { "fill", "black" }, { "opacity", "0.4" }, { "clip-path", "url(#clip_progresspanel)" } });

    // add the progressbar itself.
    return SVGUtil.createElement("rect", all, new String[][] { { "id", "progress_bar" }, { "x", "100" }, { "y", "10" }, { "fill", "white" }, { "height", "10" }, { "width", "0" } });
  }

  /**
   * Shows "slide count, total duration" before the lecture starts, e.g. with 12 slides and 1800000
   * ms the counts read "... 12, ... 30:00", each prefixed by its label with colon; hidden on
   * start.click.
   */
  private void addLectureTitle(SvgElement all, int size, long duration) {
    SvgElement title = SVGUtil.createElement("text", all, new String[][] { { "x", "95" }, { "y", "37" }, { "style", "text-anchor: start; font-size: 14px;font-family: Helvetica; font-weight: bold; fill:white;" } } );
    title.addText(getLabel("nrSlides") + size + ", " + getLabel("dur") + formatMillis(duration) );
    SVGUtil.createElement("set", title, new String[][] { { "begin", "start.click" }, { "attributeName", "display" }, { "to", "none" } });
  }

  /**
   * Every set here targets opacity 1 on the group: a bare "mouseover" refers to the group's own
   * events, while dotted values refer to events of the elements with those ids.
   */
  private void initMouseEvents( SvgElement root ) {
    // set the general mouseover/click events for the "progress-panel".
    infoPanelHelper_set(root, "mouseover", "1");
    // if we move mouse pointer over the question-mark-button, the additional info should not appear.
    infoPanelHelper_set(root, "additional_info_button1.mouseover", "1");
    // Mouseover and mouseout of the info button both set opacity 1, so neither leaves the panel
    // faded.
    infoPanelHelper_set(root, "additional_info_button1.mouseout", "1");
    // if we click on the question-mark-button, the additional info should appear
    infoPanelHelper_set(root, "additional_info_button1.click", "1");
    // if we click outside the additional info-layer, it should disappear again.
    infoPanelHelper_set(root, "additional_info_button2.click", "1");

    // hide/show the timer.
    infoPanelHelper_set(root, "timer_g.click", "1");
  }

  /**
   * Defines gradient verlaufweiss running top to bottom (x1 and x2 both 0%) from white through
   * grey back to white; the start button's fill refers to it by url.
   */
  private void addLinearGradient(SvgElement root) {
    SvgElement def = SVGUtil.createElement("linearGradient", root, new String[][] { { "id","verlaufweiss"}, { "x1","0%"}, { "y1","0%"},  { "x2","0%"},  { "y2","100%"}, { "spreadMethod","pad"}});
    SVGUtil.createElement("stop", def, new String[][] { {"offset","0%"},  {"stop-color","white"}});
    SVGUtil.createElement("stop", def, new String[][] { {"offset","50%"},  {"stop-color","grey"}});
    SVGUtil.createElement("stop", def, new String[][] { {"offset","100%"},  {"stop-color","white"}});
  }

  /**
   * The info and hide buttons go into the info-panel group, but the start button goes into root
   * after the progress group, so it is painted above the panel and is outside the group whose
   * opacity the sets in initMouseEvents change.
   */
  private void addButtons(SvgElement hauptbereich, SvgElement infoPanel, long duration) {
    // add two buttons:
    // 1. a button for additional information.
    addAdditionalInfoButton(infoPanel);

    // 2. a button to hide/show the annotations.
    addHideAnnotationsButton(infoPanel, hauptbereich);

    // the start-button is the last button to add.
    addStartButton(hauptbereich, duration);
  }

  /**
   * The group's id additional_info_button1 is the event source for the info panel's show animation
   * and for the panel's opacity sets; clicks also call the script function infoButtonAlterID(evt).
   */
  private void addAdditionalInfoButton(SvgElement infoPanel) {
    // The white polygon drawn on the red square is a downward-pointing triangle.
    SvgElement root = SVGUtil.createElement("g", infoPanel, new String[][] { { "id", "additional_info_button1" }, { "onclick", "infoButtonAlterID(evt)" } });

    // rectangle which surrounds the symbol
    SVGUtil.createElement("rect", root, new String[][] { { "fill", "red" }, { "stroke", "silver" }, { "stroke-width", "1px" }, { "x", "385" }, { "y", "26" }, { "width", "16" }, { "height", "16" } });
    // Now the triangle symbol.
    SVGUtil.createElement("polygon", root, new String[][] { { "fill", "white" }, { "points", "389,30 397,30 393,38" } });
  }

  /**
   * The rect id hide_slide_button is the event source used by createHidableGroup; its fill refers
   * to the horizontal gradient gradientID defined right after it.
   */
  private void addHideAnnotationsButton(SvgElement infoPanel, SvgElement hauptbereich) {
    // button for hiding the slide
    SVGUtil.createElement("rect", infoPanel, new String[][] { { "id", "hide_slide_button" }, { "fill", "url(#gradientID)" }, { "x", "406" }, { "y", "26" }, { "width", "16" }, { "height", "16" }, { "stroke", "silver" } });
    SvgElement hide_defs = SVGUtil.createElement("defs", infoPanel);
    SvgElement hide_def = SVGUtil.createElement("linearGradient", hide_defs, new String[][] { { "id", "gradientID" } });
    SVGUtil.createElement("stop", hide_def, new String[][] { { "offset", "0%" }, { "stop-color", "#006699" } });
    SVGUtil.createElement("stop", hide_def, new String[][] { { "offset", "100%" }, { "stop-color", "white" } });

    // Puts verlaufweiss directly into the main area, where the start button's fill finds it by id.
    addLinearGradient(hauptbereich);
  }

  /**
   * The group id start is the begin event (start.click) for most timing in this file; its onclick
   * runs three script functions, passing the total duration to setupTimer.
   */
  private void addStartButton(SvgElement hauptbereich, long duration) {
    SvgElement start = SVGUtil.createElement("g", hauptbereich, new String[][] { { "id", "start" }, { "onclick", "addElementsToProgressbar(evt); setupTimer(" + duration + ");" + "updateContextMenu();" } });
    // A begin of "click" with no id refers to this group's own click, so the button hides itself
    // when pressed.
    SVGUtil.createElement("set", start, new String[][] { { "to", "none" }, { "begin", "click" }, { "attributeName", "display" } });
    SVGUtil.createElement("rect", start, new String[][] { { "x", "10" }, { "y", "25" }, { "width", "75" }, { "height", "16" }, { "rx", "8" }, {"ry", "8"}, { "fill", "url(#verlaufweiss)" }, {"stroke", "grey"}, {"stroke-width", "1"} });
    SvgElement txt = SVGUtil.createElement("text", start, new String[][] { { "x", "23" }, { "y", "37" }, { "style", "text-anchor: start; font-size: 14px;font-family: Helvetica; font-weight: bold; fill:black;" } } );
    txt.addText(getLabel("start", false) );
  }

  /**
   * Adds a set under element that changes opacity to the given value when begin fires, with no
   * duration.
   */
  private void infoPanelHelper_set(SvgElement element, String begin, String to) {
    SVGUtil.createElement("set", element, new String[][] { {"attributeName", "opacity"}, {"begin", begin}, {"to", to} });
  }

  /**
   * Formats milliseconds as minutes:seconds, dropping the remaining milliseconds: 125999 ms gives
   * d=125, "2:05"; minutes are not wrapped into hours, so 3600000 gives "60:00".
   */
  public String formatMillis( long duration ) {
    long d = duration / 1000;
    String sec = (d % 60) + "";
    if( sec.length() == 1 ) {
      sec = "0" + sec;
    }
    // The cast applies to d before the division.
    String min = (int) d / 60 + "";
    return min + ":" + sec;
  }

  /**
   * Looks up the label element with this name that has a child element named after the language
   * and returns that child's text, plus ":" when useColon is set, always followed by a space, e.g.
   * "Title" becomes "Title: " or "Title ".
   */
  public String getLabel(String name, boolean useColon) {
    XPath xp = null;
    try {
      // An XPath that fails to compile or evaluate yields "?" instead of a label.
      xp = XPath.newInstance("//label[@name='" + name + "'][" + lang + "]");
    } catch (JDOMException e1) {
      return "?";
    }

    List l;

    try {
      l = xp.selectNodes(labels);
    } catch (JDOMException e) {
      return "?";
    }
    // An unknown label name or a language that the label lacks ends the whole program with exit
    // status 0.
    if(l.size() == 0) {
      System.err.println("Error: illegal language id '" + lang + "'");
      System.exit(0);
    }

    Element obj = (Element) l.get(0);
    // The first matching label wins when names repeat.
    String res = obj.getChild(lang).getText();
    if(useColon) {
      res = res + ":";
    }
    res = res + " ";
    return res;
  }

  /**
   * Shortcut for the label with a trailing colon and space.
   */
  public String getLabel(String name) {
    return getLabel(name, true);
  }
}
