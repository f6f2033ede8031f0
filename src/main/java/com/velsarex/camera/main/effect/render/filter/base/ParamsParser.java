/*
 * Turns the JSON text of an effect folder's params file into the parameter objects that the effect
 * filters are built from: shader, reshape, tips, face sticker and triangle effects. Each public
 * method parses one whole document and returns a fresh object. Keys read with get... are required
 * and throw JSONException when they are missing or of the wrong type. Keys read with opt... fall
 * back to a default instead. The face sticker parser reuses the reshape reader for its nested
 * reshape object, and the triangle parser shares two array readers, one for int lists and one for
 * [x, y] pairs.
 */
package com.velsarex.camera.main.effect.render.filter.base;

import android.graphics.PointF;

import com.velsarex.camera.main.effect.render.filter.face.FaceLandmarkParams;
import com.velsarex.camera.main.effect.render.filter.reshape.ReshapeParams;
import com.velsarex.camera.main.effect.render.filter.shader.ShaderParams;
import com.velsarex.camera.main.guide.tips.TipsMaterial;
import com.velsarex.camera.main.trianglefilter.TriangleSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the params.txt (JSON) of an effect folder.
 */
public final class ParamsParser {

    /**
     * {"materials": ["a.png", ...], "needFace": false}
     */
    public static ShaderParams parseShaderParams(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        ShaderParams params = new ShaderParams();
        // When materials is absent or not an array, this gives null, and the loop condition then
        // leaves an empty material list rather than failing.
        JSONArray materials = json.optJSONArray("materials");
        for (int i = 0; materials != null && i < materials.length(); i++) {
            params.materials.add(materials.getString(i));
        }
        // needFace stays false unless the document sets it.
        params.needFace = json.optBoolean("needFace", false);
        return params;
    }

    /**
     * {"warps": [{"point": 46, "target": 43, "radius": 0.5, "strength": 0.1}, ...]}
     */
    public static ReshapeParams parseReshapeParams(String text) throws JSONException {
        return reshape(new JSONObject(text));
    }

    /**
     * Serves both parseReshapeParams and the nested reshape object of a face sticker effect. The
     * warps array is required, so an object without it throws, but an empty array gives a params
     * object with no warps.
     */
    private static ReshapeParams reshape(JSONObject json) throws JSONException {
        ReshapeParams params = new ReshapeParams();
        JSONArray warps = json.getJSONArray("warps");
        for (int i = 0; i < warps.length(); i++) {
            JSONObject item = warps.getJSONObject(i);
            ReshapeParams.Warp warp = new ReshapeParams.Warp();
            warp.point = item.getInt("point");
            // A missing target becomes -1, which the reshape shader reads as "enlarge around
            // point" instead of "move toward target".
            warp.target = item.optInt("target", -1);
            // Radius and strength are required and are narrowed from double to float.
            warp.radius = (float) item.getDouble("radius");
            warp.strength = (float) item.getDouble("strength");
            params.warps.add(warp);
        }
        return params;
    }

    /**
     * {"url": "", "size": 0, "coverPath": "cover.png", "fileNames": ["1.png", ...],
     * "frames": [{"start": 0, "end": 3}, ...]}; frame i shows fileNames[i].
     */
    public static TipsMaterial parseTipsParams(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        TipsMaterial material = new TipsMaterial();
        // url, size and coverPath are optional: optString gives an empty string and optInt gives 0
        // when the key is absent.
        material.url = json.optString("url");
        material.size = json.optInt("size");
        material.coverPath = json.optString("coverPath");
        // fileNames and frames are both required arrays; a missing one aborts the parse with
        // JSONException.
        JSONArray names = json.getJSONArray("fileNames");
        material.fileNames = new String[names.length()];
        for (int i = 0; i < names.length(); i++) {
            material.fileNames[i] = names.getString(i);
        }
        JSONArray frames = json.getJSONArray("frames");
        material.frames = new ArrayList<>();
        for (int i = 0; i < frames.length(); i++) {
            TipsMaterial.Frame frame = new TipsMaterial.Frame();
            frame.start = frames.getJSONObject(i).getInt("start");
            frame.end = frames.getJSONObject(i).getInt("end");
            material.frames.add(frame);
        }
        // frameCount mirrors the list size, so three frame objects give frameCount 3.
        material.frameCount = material.frames.size();
        return material;
    }

    /**
     * {"beauty": 3, "items": [{"image": "ears.png", "anchor": 43, "scale": 1.5, "offsetX": 0,
     * "offsetY": -1.2}, ...], "reshape": {"warps": [...]}}; the images lie in the folder at path.
     */
    public static FaceLandmarkParams parseFaceLandmarkParams(String path, String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        FaceLandmarkParams params = new FaceLandmarkParams();
        // A missing beauty key gives level 0.
        params.beautyLevel = json.optInt("beauty");
        // items is optional; without it the effect draws no images but can still reshape.
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            FaceLandmarkParams.Item sticker = new FaceLandmarkParams.Item();
            sticker.image = item.getString("image");
            sticker.anchor = item.getInt("anchor");
            // scale is required for each item, while the offsets default to 0, which centres the
            // image on its anchor landmark.
            sticker.scale = (float) item.getDouble("scale");
            sticker.offsetX = (float) item.optDouble("offsetX", 0);
            sticker.offsetY = (float) item.optDouble("offsetY", 0);
            params.items.add(sticker);
        }
        // reshape stays null when absent, and FaceLandmarkFilter checks for null before adding a
        // ReshapeFilter.
        JSONObject reshape = json.optJSONObject("reshape");
        if (reshape != null) {
            params.reshape = reshape(reshape);
        }
        return params;
    }

    /**
     * {"name": "", "entries": [{"name": "a.png", "indexMap": [..], "referencePoints": [[x, y], ..],
     * "drawIndices": [..], "refIndices": [a, b], "transformIndices": [..], "offsets": [[x, y], ..]}]}
     */
    public static TriangleSet parseTriangleParams(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        TriangleSet set = new TriangleSet();
        set.name = json.optString("name");
        set.entries = new ArrayList<>();
        // Every entry key is required, so a missing array in any single entry aborts the whole
        // parse with JSONException.
        JSONArray entries = json.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject item = entries.getJSONObject(i);
            TriangleSet.TriangleEntry entry = new TriangleSet.TriangleEntry();
            entry.name = item.getString("name");
            entry.indexMap = ints(item.getJSONArray("indexMap"));
            entry.referencePoints = points(item.getJSONArray("referencePoints"));
            entry.drawIndices = ints(item.getJSONArray("drawIndices"));
            entry.refIndices = ints(item.getJSONArray("refIndices"));
            entry.transformIndices = ints(item.getJSONArray("transformIndices"));
            entry.offsets = points(item.getJSONArray("offsets"));
            set.entries.add(entry);
        }
        return set;
    }

    /**
     * Copies a JSON array of numbers into an int array of the same length; an empty array gives an
     * empty int array.
     */
    private static int[] ints(JSONArray array) throws JSONException {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    /**
     * Reads an array of [x, y] pairs into PointF values. Each pair needs at least two numbers, and
     * any further numbers in a pair are ignored; for example, [[0.5, 0.25]] yields one point (0.5,
     * 0.25).
     */
    private static PointF[] points(JSONArray array) throws JSONException {
        PointF[] values = new PointF[array.length()];
        for (int i = 0; i < values.length; i++) {
            JSONArray pair = array.getJSONArray(i);
            values[i] = new PointF((float) pair.getDouble(0), (float) pair.getDouble(1));
        }
        return values;
    }
}
