// Stand-in for the subtitle view library behind SimpleSubtitleView (not served here): a TextView
// that reads a SubRip (.srt) file and shows the cue for the bound MediaPlayer's position, polling
// the position while it is attached to a window.
package com.stub.subtitles;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleSubtitleView extends TextView {
    private static final long POLL_INTERVAL_MILLIS = 100;
    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");

    private final List<Cue> cues = new ArrayList<>();
    private MediaPlayer player;
    private boolean polling;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            polling = false;
            if (player == null || !isAttachedToWindow()) {
                return;
            }
            int position;
            try {
                position = player.getCurrentPosition();
            } catch (IllegalStateException e) {
                return; // released or failed player: nothing more to show
            }
            showCueAt(position);
            if (!cues.isEmpty() && position < cues.get(cues.size() - 1).end) {
                startPolling();
            }
        }
    };

    public SimpleSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindToMediaPlayer(MediaPlayer player) {
        this.player = player;
        startPolling();
    }

    /** Reads the .srt file at this path; a missing or unreadable file leaves no subtitles. */
    public void setSubtitlePath(String path) {
        cues.clear();
        if (path != null && !path.isEmpty()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
                readCues(reader);
            } catch (IOException e) {
                cues.clear();
            }
        }
        setText("");
        startPolling();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(poll);
        polling = false;
        super.onDetachedFromWindow();
    }

    private void startPolling() {
        if (!polling && player != null && !cues.isEmpty() && isAttachedToWindow()) {
            polling = true;
            postDelayed(poll, POLL_INTERVAL_MILLIS);
        }
    }

    private void showCueAt(int position) {
        String text = "";
        for (Cue cue : cues) {
            if (position >= cue.start && position < cue.end) {
                text = cue.text;
                break;
            }
        }
        if (!text.contentEquals(getText())) {
            setText(text);
        }
    }

    /** Each block: an optional number, a "start --> end" line, then text lines up to a blank line. */
    private void readCues(BufferedReader reader) throws IOException {
        Cue cue = null;
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            Matcher timing = TIMING.matcher(line);
            if (timing.matches()) {
                addCue(cue, text);
                cue = new Cue(millis(timing, 1), millis(timing, 5));
                text.setLength(0);
            } else if (line.isEmpty()) {
                addCue(cue, text);
                cue = null;
                text.setLength(0);
            } else if (cue != null) {
                text.append(text.length() > 0 ? "\n" : "").append(line.replaceAll("<[^>]*>", ""));
            }
        }
        addCue(cue, text);
    }

    private void addCue(Cue cue, StringBuilder text) {
        if (cue != null) {
            cue.text = text.toString();
            cues.add(cue);
        }
    }

    private static int millis(Matcher timing, int group) {
        String fraction = (timing.group(group + 3) + "00").substring(0, 3);
        return ((Integer.parseInt(timing.group(group)) * 60 + Integer.parseInt(timing.group(group + 1))) * 60
                + Integer.parseInt(timing.group(group + 2))) * 1000 + Integer.parseInt(fraction);
    }

    private static class Cue {
        final int start;
        final int end;
        String text;

        Cue(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
