/*
 * Wraps and truncates the view's own text whenever its size changes. The original text is split at
 * newlines, and each paragraph is broken greedily into pieces that fit the content width, measured
 * with the view's paint. Breaks fall at delimiters where possible, otherwise at single characters.
 * The pieces are then joined up to the line limit kept by setLines. When more pieces exist than
 * fit, the last shown line gets a trailing sign.
 */
package com.samsung.sdm.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Vector;

public class TruncTextView extends TextView {
    private static String LOG_TAG = "com.samsung.CustomTextView";
    
    private static final String TRUNC_SIGN = "...";
    
    /**
     * Set once, from the text shown at the first size change; every later rewrap starts from this
     * copy, not from the wrapped text set on the view.
     */
    private String mText = null;
    // The base constructor may already have called setLines with a layout's line count, before
    // this initializer runs; that count is kept, and the limit is 1 otherwise.
    private int mLines = this.mLines == 0 ? 1 : this.mLines;
    
    public TruncTextView(Context context) {
        super(context);
    }
    
    public TruncTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TruncTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void setLines(int lines) {
        // Kept locally so onSizeChanged can cap the number of joined pieces; the base class still
        // applies the limit to the view itself.
        mLines = lines;
        super.setLines(lines);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mText == null) {
            mText = this.getText().toString();
        }
        
        // Explicit line breaks are kept, and each paragraph is wrapped on its own to the content
        // width, inside the padding.
        int width = w - getPaddingLeft() - getPaddingRight();
        String[] text = mText.split("\n");
        Vector<String> fittedEntries = new Vector<String>();
        for (int i = 0; i < text.length; i++) {
            fittedEntries.addAll(splitToFit(text[i], width));
        }
        
        String result = "";
        for (int i = 0; i < fittedEntries.size(); i++) {
            // process the last line
            if ((i == mLines - 1) && (fittedEntries.size() > mLines)) {
                String lastLine = putTruncSign(fittedEntries.elementAt(i), width);
                result += lastLine;
                break;
            }
            result += fittedEntries.elementAt(i) + "\n"; 
        }
        // Compared with the original text, so setText runs unless the joined result matches it
        // exactly.
        if (!mText.equals(result)) {
            this.setText(result);
        }
        
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Width is taken as floor(measureText)+1, so a piece measuring 99.6 counts as 100 and fits a
     * width of 100. An empty paragraph yields no pieces, so blank lines between paragraphs are
     * dropped.
     */
    private Vector splitToFit(String text, int width) {
        Vector<String> entries = new Vector<String>();
        String toFit = "";
        while (text.length() != 0) {
            TextPaint tp = this.getPaint();
            
            int textWidth = (int)Math.floor(tp.measureText(text)) + 1;
            int delimIndex = -1;
            toFit = text;
            while (textWidth > width) {
                // The search starts at length-2, so a delimiter sitting at the very end is skipped
                // and each cut shortens the piece. The delimiter stays at the end of the piece:
                // with "ab cd" and room only for "ab ", the first piece is "ab " and the rest is
                // "cd".
                delimIndex = getDelimiterIndexBackward(toFit, toFit.length() - 2);
                if (delimIndex == -1) {
                    break;
                }
                toFit = toFit.substring(0, delimIndex + 1);
                textWidth = (int)Math.floor(tp.measureText(toFit)) + 1;
            }
            
            // delimIndex is also -1 when the whole text already fit; in that case textWidth is
            // within width, and this loop does not run.
            if (delimIndex == -1) {
                while (textWidth > width) {
                    toFit = toFit.substring(0, toFit.length() - 1);
                    textWidth = (int)Math.floor(tp.measureText(toFit)) + 1;
                }
            }
            
            // The fitted piece is removed from the front, and the loop continues on the remainder
            // until it is empty.
            text = text.substring(toFit.length(), text.length());
            entries.add(toFit);
        }
        return entries;
    }
    
    private String putTruncSign(String text, int width) {
        TextPaint tp = this.getPaint();
        
        String truncedString = text + TRUNC_SIGN;
        int textWidth = (int)Math.floor(tp.measureText(truncedString)) + 1;
        int lastCharPos = truncedString.length();
        while (textWidth > width) {
            // A result of -1 or 0 from the delimiter search ends this loop and hands over to the
            // character loop below.
            lastCharPos = getDelimiterIndexBackward(truncedString, lastCharPos - 1);
            if (lastCharPos <= 0) {
                break;
            }
            truncedString = truncedString.substring(0, lastCharPos + 1) + TRUNC_SIGN;
            textWidth = (int)Math.floor(tp.measureText(truncedString)) + 1;
        }
        
        // no delimiter left: cut character by character
        if (lastCharPos <= 0) {
            lastCharPos = truncedString.length();
            while (textWidth > width) {
                truncedString = truncedString.substring(0, lastCharPos--) + TRUNC_SIGN;
                textWidth = (int)Math.floor(tp.measureText(truncedString)) + 1;
            }
        }
        
        return truncedString;
    }
    
    /**
     * Returns the largest index at or before beginIndex of any listed delimiter, or -1 if none
     * exists. For "a,b c" from index 4, the comma is at 1 and the space at 3, so the result is 3.
     */
    private int getDelimiterIndexBackward(String text, int beginIndex) {
        String[] delimiters = new String[] { "\n", " ", ",", ";", ":", "-", "?", "!", "." };
        int maxIndex = -1;
        for (int i = 0; i < delimiters.length; i++) {
            int lastIndex = text.lastIndexOf(delimiters[i], beginIndex);
            if (lastIndex > maxIndex) {
                maxIndex = lastIndex;
            }
        }
        return maxIndex;
    }
}
