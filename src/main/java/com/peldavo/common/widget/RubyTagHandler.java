/*
 * Turns custom tags met by Html.fromHtml into styling spans: ruby, rb, rt and rp build a RubySpan
 * over base text, and customFont applies a relative size and color. Each opening tag drops a
 * zero-width marker object at the end of the output through start. Each closing tag finds the
 * newest marker of its kind, takes the text added since it, and replaces the marker with real
 * spans. Attributes are copied into a shared map on every callback, and rt text is held in a field
 * until the enclosing ruby closes, so rt must close before ruby.
 */
package com.peldavo.common.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.peldavo.nplayer.utils.NLog;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class RubyTagHandler implements Html.TagHandler {
	
	public static final String TAG = RubyTagHandler.class.getSimpleName();

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        processAttributes(xmlReader);
        NLog.i(TAG, "handle Tag : " + tag);
        if(opening) {
            if(tag.equalsIgnoreCase("ruby")) {
                start(output, new RubyTag());
            } else if(tag.equalsIgnoreCase("rt")) {
                start(output, new RtTag());
            } else if(tag.equalsIgnoreCase("rb")) {
                start(output, new RbTag());
            } else if(tag.equalsIgnoreCase("rp")) {
                start(output, new RpTag());
            } else if(tag.equalsIgnoreCase("customFont")) {
            	NLog.d(TAG, "handeling font tag : " + output.toString());
            	start(output, new Font());
            }
        } else {
	        // All four ruby tags close through one lookup, which takes the newest ruby-family
	        // marker whatever tag name is closing.
	        if(tag.equalsIgnoreCase("ruby") || tag.equalsIgnoreCase("rb") || tag.equalsIgnoreCase("rt") || tag.equalsIgnoreCase("rp")) {
	            handleTagInternal(output, tag);
	        } else if(tag.equalsIgnoreCase("customFont")) {
	        	float fontSize = 1.0F;
        		if(attributes != null && attributes.size() > 0) {
	    			if(attributes.containsKey("size")) {
	    				NLog.d("Attribute", attributes.get("size"));
	    				// The size attribute is halved, so size="3" gives RelativeSizeSpan(1.5);
	    				// without it the scale stays 1.0.
	    				fontSize = Float.parseFloat(attributes.get("size")) / 2.0F;
	    			}
	    			if(attributes.containsKey("color")) {
	    				NLog.d("Attribute", attributes.get("color"));
	    				String color = attributes.get("color");
	    				
	    				// Only values starting with '#' are parsed as colors; any other color
	    				// value gets the size span alone.
	    				if(color.startsWith("#")) {
	    					end(output, Font.class, false,
	    							new RelativeSizeSpan(fontSize),
	    							new ForegroundColorSpan(Color.parseColor(attributes.get("color"))));
	    				} else {
	    					end(output, Font.class, false, new RelativeSizeSpan(fontSize));
	    				}
	    			} else {
	    				end(output, Font.class, false, new RelativeSizeSpan(fontSize));
	    			}
		    		// Resetting here keeps this tag's size and color from reaching later tags.
		    		attributes = new HashMap<String, String>();
	    		} else {
	    			end(output, Font.class, false, new RelativeSizeSpan(1));
	    		}
	        }
        }
    }
    
    /**
     * Filled by processAttributes on every callback, opening or closing; keys persist until the
     * reset after a customFont with attributes.
     */
    private HashMap<String, String> attributes = new HashMap<String, String>();
    /**
     * Text of the last closed rt, used when the enclosing ruby closes.
     */
    private String ruby;

    /**
     * Empty marker types used only as span kinds; the shared base lets handleTagInternal find any
     * of the four with one getSpans query.
     */
    private abstract class RubyBaseTag {
    }

    private class RubyTag extends RubyBaseTag {
    }

    private class RtTag extends RubyBaseTag {
    }
    
    private class RbTag extends RubyBaseTag {
    }

    private class RpTag extends RubyBaseTag {
    }
    
    private class Font{
    	
    }

    // Reads the attributes of the current element through the parser's private fields
    private void processAttributes(final XMLReader xmlReader) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader); 
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[])dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer)lengthField.get(atts);

            // SAX attribute storage keeps five strings per attribute, slot 1 the local name and
            // slot 4 the value, so attribute i=1 maps data[6] to data[9].
            for(int i = 0; i < len; i++) {
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
            // A missing field or a type mismatch leaves the map as it was.
            NLog.d("", "Exception: " + e);
        }
    }

    /**
     * Takes the last span of the kind over the whole text as the innermost open element, or null
     * when none is open.
     */
    private static Object getLast(final Spannable text, final Class kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        if(spans.length == 0) {
            return null;
        }
        return spans[spans.length - 1];
    }
    
    /**
     * A close with no marker is ignored. With "ab" before the marker and "cd" after it, where=2
     * and len=4, so each replacement covers "cd". An empty element gets no spans, and the optional
     * "\n" falls inside the covered range.
     */
    private void end(final Editable text, final Class kind, boolean isAppendNewline, final Object... replaces) {
    	Object obj = getLast(text, kind);
    	if(obj == null) return;
    	
    	int where = text.getSpanStart(obj);
    	int len = text.length();
    	
    	text.removeSpan(obj);
    	String textString = text.subSequence(where, len).toString();
    	text.delete(where, len);
    	text.append(textString);
    	NLog.d(TAG, "end output : " + text.toString());
    	
    	if(where != len) {
    		if(isAppendNewline) {
    			text.append("\n");
    			len++;
    		}
    		for(Object replace: replaces) {
    			text.setSpan(replace, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    	}
    }

    /**
     * A zero-width SPAN_MARK_MARK span stays at its offset while text is appended there, so
     * getSpanStart later gives where the element began.
     */
    private static void start(final Spannable text, final Object obj) {
        final int len = text.length();
        text.setSpan(obj, len, len, Spannable.SPAN_MARK_MARK);
        NLog.i(TAG, "start " + text + " " + len + " " + obj.getClass().getSimpleName());
    }

    private void handleTagInternal(final Editable text, final String tagString) {
        final Object obj = getLast(text, RubyBaseTag.class);
        if(obj == null) {
            return;
        }

        final int len = text.length();
        final int where = text.getSpanStart(obj);
        NLog.i(TAG, "end " + text.subSequence(where, len).toString() + " " + tagString + " " + obj.getClass().getSimpleName());
        text.removeSpan(obj);

        // rp text is dropped and rt text is saved to ruby and dropped, so only base text stays
        // inside the ruby element.
        if(obj instanceof RpTag) {
            text.delete(where, len);
        } else if(obj instanceof RtTag) {
            ruby = text.subSequence(where, len).toString();
            text.delete(where, len);
        } else if(obj instanceof RbTag) {
        	// base text stays in place
        } else if(obj instanceof RubyTag) {
        	// A '#' color gives the RubySpan a parsed color; otherwise the plain RubySpan is used.
        	// "<ruby>base<rt>note</rt></ruby>" ends as "base" carrying a RubySpan built from
        	// "note".
        	if(attributes != null && attributes.size() > 0) {
    			if(attributes.containsKey("size")) {
    				NLog.d("Attribute", attributes.get("size"));
    				float fontSize = Float.parseFloat(attributes.get("size"));
    			}
    			if(attributes.containsKey("color")) {
    				NLog.d("Attribute", attributes.get("color"));
    				String color = attributes.get("color");
    				
    				if(color.startsWith("#")) {
    					text.setSpan(new RubySpan(ruby, Color.parseColor(attributes.get("color"))), where, len,
    							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    					return;
    				}
    			}
        	}
            text.setSpan(new RubySpan(ruby), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
