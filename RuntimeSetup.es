/*
 * RuntimeSetup.es: the script of a generated lecture. SvgGenerator links it into every SVG
 * it writes and copies it beside them. It defines the handlers that the SVG names:
 * init (onload), addElementsToProgressbar, setupTimer and updateContextMenu (start button),
 * switchTimer (timer), infoButtonAlterID (info button), and pause, hideInfoPanel and
 * hideTimer (context menu).
 */

var NS_TEXTWRAP = "http://xmlns.graougraou.com/svg/text/";

// the additional-info panel as GeneratorHelper writes it
var PANEL_Y = 55;
var PANEL_PADDING = 10;
var LINE_HEIGHT = 18;
var SNAPSHOT_X = 15;
var SNAPSHOT_HEIGHT = 155;
var SHADOW_OFFSET = 5;

// the lecture, kept by init for the other handlers
var svgDocument = null;

var timerInterval = null;
var progressInterval = null;

/**
 * Keeps the document and gives the info panel's per-slide sets their values: slide N's
 * snapshot below its info lines, and the background, shadow and clip strips as tall as that.
 */
function init(evt) {
  svgDocument = evt.target.ownerDocument;
  var info = svgDocument.getElementById("additionalInfo");
  var groups = [];
  for (var child = info.firstElementChild; child; child = child.nextElementSibling) {
    if (child.localName == "g") {
      groups.push(child);
    }
  }
  for (var nr = 0; svgDocument.getElementById("progresspanel" + nr); nr++) {
    var lines = groups[nr] ? groups[nr].getElementsByTagNameNS(NS_TEXTWRAP, "wrap").length : 0;
    var snapshotY = PANEL_Y + PANEL_PADDING + lines * LINE_HEIGHT;
    var height = snapshotY + SNAPSHOT_HEIGHT + PANEL_PADDING - PANEL_Y;
    setTo("snapshot_x" + nr, SNAPSHOT_X);
    setTo("snapshot_y" + nr, snapshotY);
    setTo("progresspanel" + nr, height);
    setTo("dropshaddow" + nr, height);
    setTo("clip_bottom" + nr, PANEL_Y + height);
    setTo("clip_right" + nr, height - SHADOW_OFFSET);
  }
}

function setTo(id, value) {
  svgDocument.getElementById(id).setAttribute("to", value);
}

function setText(id, text) {
  svgDocument.getElementById(id).textContent = text;
}

/** Formats seconds as h:mm:ss. */
function formatTime(seconds) {
  var minutes = Math.floor(seconds / 60) % 60;
  var secs = seconds % 60;
  return Math.floor(seconds / 3600) + ":" + (minutes < 10 ? "0" : "") + minutes + ":"
      + (secs < 10 ? "0" : "") + secs;
}

/**
 * Starts the timer: once a second "timer" shows the time played and "timer2" the time left
 * of ms, both read from the document's clock, so that a pause stops them too.
 */
function setupTimer(ms) {
  var root = svgDocument.documentElement;
  var start = root.getCurrentTime();
  var total = Math.floor(ms / 1000);
  clearInterval(timerInterval);
  timerInterval = setInterval(function () {
    var played = Math.min(Math.floor(root.getCurrentTime() - start), total);
    setText("timer", formatTime(played));
    setText("timer2", "-" + formatTime(total - played));
    if (played >= total) {
      clearInterval(timerInterval);
    }
  }, 1000);
}

/** Shows the timer's other text: the time played or the time left. */
function switchTimer() {
  var timer = svgDocument.getElementById("timer");
  var timer2 = svgDocument.getElementById("timer2");
  var opacity = timer.getAttribute("opacity");
  timer.setAttribute("opacity", timer2.getAttribute("opacity"));
  timer2.setAttribute("opacity", opacity);
}

/** From now on "label1" shows how far the current slide's progress bar has run. */
function addElementsToProgressbar(evt) {
  var bar = svgDocument.getElementById("progress_bar");
  var border = svgDocument.getElementById("progress_border");
  clearInterval(progressInterval);
  progressInterval = setInterval(function () {
    var percent = Math.round(100 * bar.width.animVal.value / border.width.baseVal.value);
    setText("label1", percent + "%");
  }, 250);
}

/**
 * Swaps the info button's id, so that the next click shows or hides the additional info.
 * The id changes after this click has reached the animations that listen for it.
 */
function infoButtonAlterID(evt) {
  var button = evt.currentTarget;
  setTimeout(function () {
    button.id = button.id == "additional_info_button1"
        ? "additional_info_button2" : "additional_info_button1";
  }, 0);
}

/** Enables the menu items that only work once the lecture runs. */
function updateContextMenu() {
  svgDocument.getElementById("item_infoPanel").setAttribute("enabled", "yes");
  svgDocument.getElementById("item_timer").setAttribute("enabled", "yes");
}

/** Pauses or resumes the animations, and with them the timer. */
function pause() {
  var root = svgDocument.documentElement;
  if (root.animationsPaused()) {
    root.unpauseAnimations();
  } else {
    root.pauseAnimations();
  }
}

/** Hides or shows a group, and checks its menu item to match. */
function toggleGroup(groupId, itemId) {
  var group = svgDocument.getElementById(groupId);
  var hidden = group.getAttribute("display") == "none";
  group.setAttribute("display", hidden ? "inline" : "none");
  svgDocument.getElementById(itemId).setAttribute("checked", hidden ? "yes" : "no");
}

function hideInfoPanel() {
  toggleGroup("info-panel", "item_infoPanel");
}

function hideTimer() {
  toggleGroup("timer_g", "item_timer");
}
