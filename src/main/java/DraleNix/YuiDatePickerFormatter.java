/*
 * Formatter plugin that turns positional parameters into an HTML fragment for a date picker: YUI
 * and jQuery resources, a style block and a script scoped by the id, and a label, text input and
 * calendar button. getDescription returns the markup describing the five parameters, while format
 * validates them, normalizes the start date and writes the output. The script builds the dialog
 * and calendar lazily on the first button click and writes a chosen date into the text input.
 */
package DraleNix;

public class YuiDatePickerFormatter implements FormatterPlugin{

    /**
     * Fixed descriptor markup listing the inputs and their defaults, in the same order format
     * reads them from params.
     */
    @Override
    public String getDescription() {
        return "<rsb:info title='[rss:attr | yuidatepicker(id[, label][, startdate][, callback][, imgpath])]' desc='Creates a date picker UI element.'>" +
        "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" +
        "<input name='id' desc='Unique Id for the date picker element.' required='true' default=''/>" +
        "<input name='label' desc='The optional label of the date picker element.' default=''/>" +
        "<input name='startdate' desc='The optional initial date value.' default=''/>" +
        "<input name='callback' desc='The optional name of the JavaScript function to call after the date is selected.' default=''/>" +
        "<input name='imgpath' desc='The optional image path of the date picker.' default='.'/>" +
        "<output desc='YUI date picker UI element.'/>" +
        "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws ApiException {
      // imgpath defaults to "." to match the default declared in getDescription.
      String id = "";
      String title = "";
      String startDate = "";
      String callback = "";
      String imgpath = ".";

      // Only the id is required; with params ["due"] the id is "due" and every other value keeps
      // its default.
      if (params.length<1)
        throw new ApiException(OsUtils.typeName(this), "YuiDatePicker Formatter requires an Id parameter.");

      if (params.length>0)
        id = params[0];

      // Empty label, start date or callback keep their defaults, but imgpath is taken as given, so
      // an empty one yields "/calendar.png".
      if (params.length>1 && !OsUtils.isEmpty(params[1]))
        title = params[1];

      if (params.length>2 && !OsUtils.isEmpty(params[2])) {
        startDate = params[2];
          try {
            // The start date is parsed and rewritten as MM/dd/yyyy; on any failure the message
            // shows the text as passed, since startDate is reassigned only on success.
            startDate = OsUtils.formatDate(OsUtils.parseDate(startDate), "MM/dd/yyyy");
          }
          catch (Exception ex) {
            throw new ApiException(OsUtils.typeName(this), "YuiDatePicker date parameter is incorrect " + startDate);
          }
      }

      if (params.length>3 && !OsUtils.isEmpty(params[3]))
        callback = params[3];

      if (params.length>4)
        imgpath = params[4];

      // figure out paths to all resources
      String datePath = imgpath + "/calendar.png";

      // public yahoo files
      String css = ResourceLoader.load("/build/fonts/fonts-min.css,/build/button/assets/skins/sam/button.css," +
      		  "/build/container/assets/skins/sam/container.css,/build/calendar/assets/skins/sam/calendar.css", "css");
      String js = ResourceLoader.load("/build/yahoo-dom-event/yahoo-dom-event.js,/build/dragdrop/dragdrop-min.js," +
        "/build/element/element-min.js,/build/button/button-min.js," +
        "/build/container/container-min.js,/build/calendar/calendar-min.js", "javascript");
      String jqry = ResourceLoader.load("jquery", "jquery");

      js = css + js + jqry + ResourceLoader.load("clearBody", "clearBody");

      StringBuffer html = new StringBuffer();

      // Every selector except the shared .datefield rules is built from the id, e.g. id "due"
      // gives "#duecontainer .bd", so several pickers on one page keep separate rules.
      html.append("<style type='text/css'>\r\n");
      
   		html.append("/* Clear calendar's float, using dialog inbuilt form element */\r\n"); 
      html.append("#" + id + "container .bd form {\r\n");
      html.append("  clear:left;\r\n");
      html.append("}\r\n");
      
   		html.append("/* Have calendar squeeze upto bd bounding box */\r\n"); 
      html.append("#" + id + "container .bd {\r\n");
      html.append("    padding:0;\r\n"); 
      html.append("}");
      
   		html.append("#" + id + "container .hd {\r\n");
      html.append("    text-align:left;\r\n");
      html.append("}\r\n");
   		
   		html.append("/* Center buttons in the footer */\r\n"); 
      html.append("#" + id + "container .ft .button-group {\r\n");
      html.append("    text-align:center;\r\n");
      html.append("}\r\n");
   		
   		html.append("/* Prevent border-collapse:collapse from bleeding through in IE6, IE7 */\r\n"); 
      html.append("#" + id + "container_c.yui-overlay-hidden table {\r\n");
      html.append("    *display:none;\r\n");
      html.append("}\r\n");
    
      html.append("/* Remove calendar's border and set padding in ems instead of px, so we can specify an width in ems for the container */\r\n"); 
      html.append("#" + id + "cal {\r\n");
      html.append("    border:none;\r\n");
      html.append("    padding:1em;\r\n");
      html.append("}\r\n");

      html.append("/* Datefield look/feel */\r\n");
			html.append(".datefield {\r\n"); 
			html.append("    position:relative;\r\n");
			html.append("    left:10px;\r\n");
			html.append("    white-space:nowrap;\r\n");
			html.append("    padding:5px;\r\n");
			html.append("}\r\n");
					
			html.append(".datefield input,\r\n");
			html.append(".datefield button,\r\n");
			html.append(".datefield label  {\r\n"); 
			html.append("    vertical-align:middle;\r\n");
			html.append("}\r\n");
					
			html.append(".datefield label  {\r\n"); 
			html.append("    font-weight:bold;\r\n");
			html.append("}\r\n");
					
			html.append(".datefield button  {\r\n"); 
			html.append("    padding:0 5px 0 5px;\r\n");
			html.append("    margin-left:2px;\r\n");
			html.append("}\r\n");
					
			html.append(".datefield button img {\r\n"); 
			html.append("    padding:0;\r\n");
			html.append("    margin:0;\r\n");
			html.append("    vertical-align:middle;\r\n");
			html.append("}\r\n");

      html.append("</style>\r\n");
      

      html.append("<script type='text/javascript'>\r\n");
      // The global "<id>State" starts as 'set' when a start date was given and becomes 'set' when
      // the user picks a date.
      if (!OsUtils.isEmpty(startDate))
        html.append("var " + id + "State = 'set';\r\n");
      else
        html.append("var " + id + "State = 'unset';\r\n");

      // After the DOM is ready, clicks are bound to the button whose id is "<id>show", written in
      // the markup below.
      html.append("YAHOO.util.Event.onDOMReady(function(){\r\n");
      html.append("    var Event = YAHOO.util.Event,\r\n");
      html.append("        Dom = YAHOO.util.Dom,\r\n");
            
      html.append("        " + id + "dialog,\r\n");
      html.append("        " + id + "calendar;\r\n");
            
      html.append("    var " + id + "showBtn = Dom.get('" + id + "show');\r\n");
      html.append("    Event.on(" + id + "showBtn, 'click', function() {\r\n");

      // The dialog is created once; the document click handler hides it for any click outside both
      // the dialog and the show button.
      html.append("       // Lazy Dialog Creation - Wait to create the Dialog, and setup document click listeners, until the first time the button is clicked.\r\n");
      html.append("       if (!" + id + "dialog) {\r\n");
      html.append("           // Hide Calendar if we click anywhere in the document other than the calendar\r\n");
      html.append("           Event.on(document, 'click', function(e) {\r\n");
      html.append("               var " + id + "el = Event.getTarget(e);\r\n");
      html.append("               var " + id + "dialogEl = " + id + "dialog.element;\r\n");
      html.append("               if (" + id + "el != " + id + "dialogEl && !Dom.isAncestor(" + id + "dialogEl, " + id + "el) && " + id + "el != " + id + "showBtn && !Dom.isAncestor(" + id + "showBtn, " + id + "el)) {\r\n");
      html.append("                   " + id + "dialog.hide();\r\n");
      html.append("               }\r\n");
      html.append("           });\r\n");
      html.append("           function " + id + "resetHandler() {\r\n");
      html.append("               // Reset the current calendar page to the select date, or\r\n");
      html.append("               // to today if nothing is selected.\r\n");
      html.append("               var " + id + "selDates = " + id + "calendar.getSelectedDates();\r\n");
      html.append("               var " + id + "resetDate;\r\n");
      html.append("               if (" + id + "selDates.length > 0) {\r\n");
      html.append("                   " + id + "resetDate = " + id + "selDates[0];\r\n");
      html.append("               } else {\r\n");
      html.append("                   " + id + "resetDate = " + id + "calendar.today;\r\n");
      html.append("               }\r\n");
            
      html.append("              " + id + "calendar.cfg.setProperty('pagedate', " + id + "resetDate);\r\n");
      html.append("              " + id + "calendar.render();\r\n");
      html.append("           }\r\n");
            
      html.append("            function " + id + "closeHandler() {\r\n");
      html.append("                " + id + "dialog.hide();\r\n");
      html.append("            }\r\n");
      
      // The dialog is anchored to the show button, with Reset going back to the selected date or
      // today and Close hiding it.
      html.append("            " + id + "dialog = new YAHOO.widget.Dialog('" + id + "container', {\r\n");
      html.append("                    visible:false,\r\n");
      html.append("                    context:['" + id + "show', 'tl', 'bl'],\r\n");
      html.append("                    buttons:[ {text:'Reset', handler: " + id + "resetHandler, isDefault:true}, {text:'Close', handler: " + id + "closeHandler}],\r\n");
      html.append("                    draggable:false,\r\n");
      html.append("                    close:true\r\n");
      html.append("                });\r\n");
      html.append(id + "dialog.setHeader('Pick A Date');\r\n");
      html.append(id + "dialog.setBody('<div id=\"" + id + "cal\"></div>');\r\n");
      
      html.append("" + id + "dialog.render(document.body);\r\n");
      
      html.append("                " + id + "dialog.showEvent.subscribe(function() {\r\n");
      html.append("                    if (YAHOO.env.ua.ie) {\r\n");
      html.append("                        // Since we're hiding the table using yui-overlay-hidden, we\r\n");
      html.append("                        // want to let the dialog know that the content size has changed, when\r\n");
      html.append("                        // shown\r\n");
      html.append("                        " + id + "dialog.fireEvent('changeContent');\r\n");
      html.append("                    }\r\n");
      html.append("                });\r\n");
      html.append("            }\r\n");
      html.append("            // Lazy Calendar Creation - Wait to create the Calendar until the first time the button is clicked.\r\n");
      // The calendar is created once, inside the "<id>cal" div set as the dialog body above.
      html.append("            if (!" + id + "calendar) {\r\n");
      html.append("                " + id + "calendar = new YAHOO.widget.Calendar('" + id + "cal', {\r\n");
      html.append("                    iframe:false,          // Turn iframe off, since container has iframe support.\r\n");
      html.append("                    hide_blank_weeks:true  // Enable, to demonstrate how we handle changing height, using changeContent\r\n");
      html.append("                });\r\n");
      html.append("                " + id + "calendar.render();\r\n");
      
      // On selection the month, day and year from the event's date array are joined with slashes
      // into the "<id>date" input through jQuery, with no padding added here.
      html.append("                " + id + "calendar.selectEvent.subscribe(function(p_sType, p_aArgs) {\r\n");
      html.append("                    " + id + "State = 'set';\r\n");
      html.append("                        var aDate, nMonth, nDay, nYear;\r\n");
      html.append("                        if (p_aArgs) {\r\n");
      html.append("                            aDate = p_aArgs[0][0];\r\n");
      html.append("                            nMonth = aDate[1];\r\n");
      html.append("                            nDay = aDate[2];\r\n");
      html.append("                            nYear = aDate[0];\r\n");
      html.append("                            //tButton.set('label', (nMonth + '/' + nDay + '/' + nYear));\r\n");
      html.append("                            // Sync the Calendar instance's selected date with the date form fields\r\n");
      html.append("                           // Dom.get('" + id + "date').value = nMonth + '/' + nDay + '/' + nYear;\r\n");
      html.append("                            $('#" + id + "date').val(nMonth + '/' + nDay + '/' + nYear);\r\n");
      html.append("                            " + id + "State = 'set';\r\n");
      html.append("                        }\r\n");
      html.append("                    " + id + "dialog.hide();\r\n");
      
      // The callback name is written as a call with no arguments inside the select handler, after
      // the dialog hides, e.g. "onDue" gives "onDue();".
      if (!OsUtils.isEmpty(callback)) {
        html.append(callback + "();\r\n");
      }

      html.append("                });\r\n");
      html.append("                " + id + "calendar.renderEvent.subscribe(function() {\r\n"); 
      html.append("                    // Tell Dialog it's contents have changed, which allows\r\n"); 
      html.append("                    // container to redraw the underlay (for IE6/Safari2)\r\n"); 
      html.append("                    " + id + "dialog.fireEvent('changeContent');\r\n");
      html.append("                });\r\n");
      html.append("            }\r\n");
      // Each click re-pages the calendar to the selected date, if any, before the dialog is shown.
      html.append("            var " + id + "seldate = " + id + "calendar.getSelectedDates();\r\n");
      html.append("            if (" + id + "seldate.length > 0) {\r\n");
      html.append("                // Set the pagedate to show the selected date if it exists\r\n");
      html.append("                " + id + "calendar.cfg.setProperty('pagedate', " + id + "seldate[0]);\r\n");
      html.append("                " + id + "calendar.render();\r\n");
      html.append("            }\r\n");
      html.append("            " + id + "dialog.show();\r\n");
      html.append("        });\r\n"); 
      html.append("    });\r\n");
      html.append("</script>\r\n");

      // create the button and the date element.
      html.append("<div class='" + StyleFormatter.escapeHtml(id) + "box'>\r\n");
      html.append("   <div class='datefield'>\r\n");
      html.append("      <label for='" + StyleFormatter.escapeHtml(id) + "date'>" + StyleFormatter.escapeHtml(title) + " </label><input type='text' id='" + StyleFormatter.escapeHtml(id) + "date' name='" + StyleFormatter.escapeHtml(id) + "date' value='" + StyleFormatter.escapeHtml(startDate) + "' />\r\n");
      html.append("\t\t\t\t\t\t<button class='" + StyleFormatter.escapeHtml(id) + "button' type='button' id='" + StyleFormatter.escapeHtml(id) + "show' title='Show Calendar'>\r\n");
      html.append("\t\t\t\t\t\t\t<img src='" + StyleFormatter.escapeHtml(datePath) + "' width='25' height='19' alt='Calendar' >\r\n");
      html.append("\t\t\t\t\t\t</button>\r\n");
      html.append("   </div>\r\n");
      html.append("</div>\r\n");

      // Resources come first, followed by the style, script and markup.
      return js + html.toString();
    }

}
