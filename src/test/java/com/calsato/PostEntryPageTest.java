/*
 * Runs the inline script of post_entry.html in a Rhino scope that first gets a minimal fake
 * document, then calls it the way each host view does. DOCUMENT is evaluated before the page
 * script so that window, document, the content element and NativeInterface already exist when the
 * script runs. Every callNative is pushed onto the calls array as "name:data", and tests read it
 * back joined with commas. Each test reaches the scope only through js(). load enters a Rhino
 * Context per test and exit leaves it.
 */
package com.calsato;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The post page both apps show a body in (post_entry.html), its script run in Rhino over a few
 * lines of document: the calls each app makes, in the form each makes them.
 */
public class PostEntryPageTest {
    private static final String BODY = "<p class=\"lead\">It's 5% cooler.</p>\n<div class=\"video-player\" data-player-src=\"https://players.example/players/Vx7Kq2Lm-Pz3aB9cd.js\">"
            + "<script src=\"https://players.example/players/Vx7Kq2Lm-Pz3aB9cd.js\"></script></div>";

    /** Just what the page touches: the body's style, the content element and its player embeds. */
    private static final String DOCUMENT = String.join("\n",
            "var window = this, calls = [];",
            "function El(attrs) { this.style = {}; this.attrs = attrs || {}; }",
            "El.prototype.getAttribute = function (n) { return this.attrs.hasOwnProperty(n) ? this.attrs[n] : null; };",
            "var content = new El();",
            "content.querySelectorAll = function () {",
            "  var found = [], tag = /<(\\w+)([^>]*)>/g, m;",
            "  while ((m = tag.exec(this.innerHTML)) !== null) {",
            "    var attrs = {}, a = /([\\w-]+)=\"([^\"]*)\"/g, at;",
            "    while ((at = a.exec(m[2])) !== null) attrs[at[1]] = at[2];",
            "    if (attrs['data-player-src'] || (/^(script|iframe)$/.test(m[1]) && attrs.src)) found.push(new El(attrs));",
            "  }",
            "  return found;",
            "};",
            "var document = { body: new El(), getElementById: function () { return content; }, getElementsByTagName: function () { return []; } };",
            "window.addEventListener = function () {};",
            "window.NativeInterface = { callNative: function (name, data) { calls.push(name + ':' + data); } };");

    /**
     * Entered in load and left in exit, so every evaluation happens between the two on the test
     * thread.
     */
    private Context cx;
    /**
     * One top-level scope shared by DOCUMENT and the page script, so the globals each declares are
     * visible to the other and to js().
     */
    private Scriptable page;

    @Before
    public void load() throws Exception {
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets/post_entry.html")), StandardCharsets.UTF_8);
        // The offset 8 is the length of "<script>". Only the text up to the first closing tag is
        // taken, so the page's script tag must be written without attributes.
        String script = html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"));
        cx = Context.enter();
        // Level -1 makes Rhino interpret the script instead of compiling it to classes.
        cx.setOptimizationLevel(-1);
        page = cx.initStandardObjects();
        cx.evaluateString(page, DOCUMENT, "document", 1, null);
        cx.evaluateString(page, script, "post_entry.html", 1, null);
    }

    @After
    public void exit() {
        Context.exit();
    }

    /**
     * Converts any result to a string so assertions compare text; an undefined result reads as
     * "undefined".
     */
    private String js(String code) {
        return Context.toString(cx.evaluateString(page, code, "call", 1, null));
    }

    @Test
    public void calsatoHandsTheBodyAsAJsonStringAndAsksForThePlayer() {
        // Evaluating the script alone must already have reported initialized, with null data. The
        // render call that follows uses the PostItemView form: a JSON string literal plus a video
        // flag.
        assertEquals("initialized:null", js("calls.join()"));
        // PostItemView: loadUrl("javascript:window.BINativeInterface.render('" + gson.toJson(content) + "', isVideo)")
        js("window.BINativeInterface.render('" + new Gson().toJson(BODY) + "', true)");
        assertEquals(BODY, js("content.innerHTML"));
        // Render adds its own report after initialized; the order in calls is the order of the
        // callNative calls.
        assertEquals("initialized:null,rendered:null", js("calls.join()"));
        // The fake querySelectorAll returns elements having data-player-src, or a script or iframe
        // with src, and the player source comes from that attribute.
        assertEquals("https://players.example/players/Vx7Kq2Lm-Pz3aB9cd.js", js("getPlayerSource()"));
        // setFontColor is called bare, which works because DOCUMENT makes window the global
        // object. 'Large' must give 20px and 'true' must give #FFFFFF.
        js("window.setFontSize('Large'); setFontColor('true')");
        assertEquals("20px #FFFFFF", js("document.body.style.fontSize + ' ' + document.body.style.color"));
    }

    @Test
    public void ixnovanHandsTheBodyAsAnObjectWithData() {
        // UIPostEntry: render('" + gson.toJson(new Content(body)).replace("\\", "\\\\") + "')
        js("window.BINativeInterface.render('" + new Gson().toJson(Collections.singletonMap("data", BODY)).replace("\\", "\\\\") + "')");
        // The UIPostEntry form wraps the body in {"data": ...} and doubles backslashes. Without
        // the doubling, the \" that Gson writes around lead would lose its backslash inside the
        // JavaScript literal, leaving a bare quote in the JSON render receives.
        assertEquals(BODY, js("content.innerHTML"));
        // Render also accepts an object literal directly, not only JSON text.
        js("window.BINativeInterface.render({data: '<p>Plain</p>'})");
        assertEquals("<p>Plain</p>", js("content.innerHTML"));
        // 'Small' maps to 14px.
        js("window.BINativeInterface.setFontSize('Small')");
        assertEquals("14px", js("document.body.style.fontSize"));
        // With no player element in the content, getPlayerSource yields an empty string, not null.
        assertEquals("", js("content.innerHTML = '<p>No player</p>'; getPlayerSource()"));
    }
}
