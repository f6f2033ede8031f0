/*
 * Holds the built-in catalogue of effect, beauty and sticker entries as static lists shared across
 * the app. The effect and beauty lists stay null until initEffects and initBeauties run, while
 * stickers starts as an empty list that other code fills. Each entry keeps an id, a type code, a
 * key and a label, and the effect and beauty constructors derive an asset archive path from the
 * id. EffectLoader walks the effect and beauty lists to decide which archives to unpack, so both
 * init methods must run before it does.
 */
package com.velsarex.camera.main.e.effects;

import java.util.ArrayList;
import java.util.List;

public final class EffectLists {

  /**
   * Null until initEffects runs; each call assigns a new list rather than clearing the old one, so
   * references taken earlier keep the previous contents.
   */
  public static List<EffectItem> effects;
  /**
   * Null until initBeauties runs, with the same replace-on-call behaviour as effects.
   */
  public static List<BeautyItem> beauties;
  /**
   * Created empty when the class loads and never filled in this class.
   */
  public static List<StickerItem> stickers = new ArrayList<StickerItem>();

  /**
   * One catalogue entry for an effect whose archive lives under effects/res in the assets.
   */
  public static final class EffectItem {

    public String id;
    public String path;
    public int type;
    public String key;
    public String label;

    public EffectItem(String id, int type, String key, String label) {
      this.id = id;
      // Derived from the id, e.g. id 10012_2 gives effects/res/10012_2.zip, the asset name
      // EffectLoader opens.
      this.path = "effects/res/" + id + ".zip";
      this.type = type;
      this.key = key;
      this.label = label;
    }
  }

  /**
   * Unlike the other entry kinds, a sticker takes its path from the caller as given and always has
   * type 3.
   */
  public static final class StickerItem {

    public String id;
    public String path;
    public int type;
    public String key;
    public String label;

    public StickerItem(String id, String path, String key, String label) {
      this.id = id;
      this.path = path;
      this.type = 3;
      this.key = key;
      this.label = label;
    }
  }

  /**
   * Builds 15 entries, each with key equal to id; EffectLoader copies every one, since all types
   * here are 0 or above.
   */
  public static void initEffects() {
    effects = new ArrayList<EffectItem>();
    effects.add(new EffectItem("10012_2", 0, "10012_2", "rainbow"));
    effects.add(new EffectItem("50109_2", 3, "50109_2", "weisuo / xieyan"));
    effects.add(new EffectItem("170009_2", 2, "170009_2", "slim face"));
    effects.add(new EffectItem("170010_1", 2, "170010_1", "mirrorface"));
    effects.add(new EffectItem("50109_11", 3, "50109_11", "mojing"));
    effects.add(new EffectItem("50109_7", 3, "50109_7", "mojing"));
    effects.add(new EffectItem("900317_1_tiger", 3, "900317_1_tiger", "tiger"));
    effects.add(new EffectItem("50109_6", 3, "50109_6", "mojing"));
    effects.add(new EffectItem("50109_10", 3, "50109_10", "mojing"));
    effects.add(new EffectItem("20088_1_b", 3, "20088_1_b", "animal_catfoot_b"));
    effects.add(new EffectItem("50109_3", 3, "50109_3", "mojing"));
    effects.add(new EffectItem("50109_8", 3, "50109_8", "mojing"));
    effects.add(new EffectItem("50109_9", 3, "50109_9", "mojing"));
    effects.add(new EffectItem("50109_5", 3, "50109_5", "mojing"));
    effects.add(new EffectItem("50109_4", 3, "50109_4", "mojing"));
  }


  /**
   * Builds one passthrough entry followed by 36 entries with ids eyes0face0 through eyes5face5,
   * the face digit changing fastest; key always equals id.
   */
  public static void initBeauties() {
    beauties = new ArrayList<BeautyItem>();
    // Type -1 makes EffectLoader skip this entry, so beauty/res/none.zip is never opened.
    beauties.add(new BeautyItem("none", -1, "none", "passthrough"));
    beauties.add(new BeautyItem("eyes0face0", 3, "eyes0face0", "bigeyes"));
    beauties.add(new BeautyItem("eyes0face1", 3, "eyes0face1", "bigeyes"));
    beauties.add(new BeautyItem("eyes0face2", 3, "eyes0face2", "bigeyes"));
    beauties.add(new BeautyItem("eyes0face3", 3, "eyes0face3", "bigeyes"));
    beauties.add(new BeautyItem("eyes0face4", 3, "eyes0face4", "bigeyes"));
    beauties.add(new BeautyItem("eyes0face5", 3, "eyes0face5", "bigeyes"));
    beauties.add(new BeautyItem("eyes1face0", 3, "eyes1face0", "bigeyes"));
    beauties.add(new BeautyItem("eyes1face1", 3, "eyes1face1", "bigeyes"));
    beauties.add(new BeautyItem("eyes1face2", 3, "eyes1face2", "bigeyes"));
    beauties.add(new BeautyItem("eyes1face3", 3, "eyes1face3", "bigeyes"));
    beauties.add(new BeautyItem("eyes1face4", 3, "eyes1face4", "bigeyes"));
    beauties.add(new BeautyItem("eyes1face5", 3, "eyes1face5", "bigeyes"));
    beauties.add(new BeautyItem("eyes2face0", 3, "eyes2face0", "bigeyes"));
    beauties.add(new BeautyItem("eyes2face1", 3, "eyes2face1", "bigeyes"));
    beauties.add(new BeautyItem("eyes2face2", 3, "eyes2face2", "bigeyes"));
    beauties.add(new BeautyItem("eyes2face3", 3, "eyes2face3", "bigeyes"));
    beauties.add(new BeautyItem("eyes2face4", 3, "eyes2face4", "bigeyes"));
    beauties.add(new BeautyItem("eyes2face5", 3, "eyes2face5", "bigeyes"));
    beauties.add(new BeautyItem("eyes3face0", 3, "eyes3face0", "bigeyes"));
    beauties.add(new BeautyItem("eyes3face1", 3, "eyes3face1", "bigeyes"));
    beauties.add(new BeautyItem("eyes3face2", 3, "eyes3face2", "bigeyes"));
    beauties.add(new BeautyItem("eyes3face3", 3, "eyes3face3", "bigeyes"));
    beauties.add(new BeautyItem("eyes3face4", 3, "eyes3face4", "bigeyes"));
    beauties.add(new BeautyItem("eyes3face5", 3, "eyes3face5", "bigeyes"));
    beauties.add(new BeautyItem("eyes4face0", 3, "eyes4face0", "bigeyes"));
    beauties.add(new BeautyItem("eyes4face1", 3, "eyes4face1", "bigeyes"));
    beauties.add(new BeautyItem("eyes4face2", 3, "eyes4face2", "bigeyes"));
    beauties.add(new BeautyItem("eyes4face3", 3, "eyes4face3", "bigeyes"));
    beauties.add(new BeautyItem("eyes4face4", 3, "eyes4face4", "bigeyes"));
    beauties.add(new BeautyItem("eyes4face5", 3, "eyes4face5", "bigeyes"));
    beauties.add(new BeautyItem("eyes5face0", 3, "eyes5face0", "bigeyes"));
    beauties.add(new BeautyItem("eyes5face1", 3, "eyes5face1", "bigeyes"));
    beauties.add(new BeautyItem("eyes5face2", 3, "eyes5face2", "bigeyes"));
    beauties.add(new BeautyItem("eyes5face3", 3, "eyes5face3", "bigeyes"));
    beauties.add(new BeautyItem("eyes5face4", 3, "eyes5face4", "bigeyes"));
    beauties.add(new BeautyItem("eyes5face5", 3, "eyes5face5", "bigeyes"));
  }

  /**
   * Same shape as EffectItem, but rooted at beauty/res, e.g. eyes2face3 gives
   * beauty/res/eyes2face3.zip.
   */
  public static final class BeautyItem {

    public String id;
    public String path;
    public int type;
    public String key;
    public String label;

    public BeautyItem(String id, int type, String key, String label) {
      this.id = id;
      this.path = "beauty/res/" + id + ".zip";
      this.type = type;
      this.key = key;
      this.label = label;
    }
  }
}
