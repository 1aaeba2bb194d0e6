/*
 * Builds and describes the layer objects of a card. The static factories offer three starts: a
 * bare new layer with field defaults, a shallow clone of a saved layer, and a template layer that
 * is cloned, has its file name prefixed with a folder path and is scaled by scaleToCanvas from
 * card image pixels to canvas pixels. LayerEntity holds the state both kinds of layer share and is
 * Serializable and Cloneable, so a layer can be stored and copied; ClipArtEntity and TextArtEntity
 * add sticker and text fields.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.aldabex.birthdaygreetingcardsmaker.util.AppStorage;

import java.io.Serializable;

/**
 * Layers of a card: stickers (ClipArtEntity) and texts (TextArtEntity), and the factories that
 * make them for a new layer, a saved card or a template. Template positions and sizes are in card
 * image pixels and are scaled to the canvas.
 */
public class ClipArtModel {

    /**
     * A new sticker from an image path; ClipArtView gives it its default size and place.
     */
    public static ClipArtEntity getDefaultClipArt(String path) {
        ClipArtEntity entity = new ClipArtEntity();
        // Every other field keeps its default: id and z 0, visible, no params, no bitmap, not
        // flipped, effectId 0 and color null.
        entity.setUrl(path);
        return entity;
    }

    /**
     * A copy of a saved sticker, with its stored bitmap, params, z and flags.
     */
    public static ClipArtEntity getSavedClipArt(Context context, ClipArtEntity saved) {
        try {
            // LayerEntity implements Cloneable, so Object.clone does not throw for these classes
            // and the catch branch is not reached.
            return (ClipArtEntity) saved.clone();
        } catch (CloneNotSupportedException e) {
            return saved;
        }
    }

    /**
     * A template sticker: its file name is looked up under stickerPath, and its place and size are
     * scaled from the card image to the canvas.
     */
    public static ClipArtEntity getTemplateClipArt(ClipArtEntity template, String stickerPath,
                                                   RelativeLayout canvas, Bitmap card) {
        // Cloned first, so the template object itself keeps its short file name and its card pixel
        // values.
        ClipArtEntity entity = getSavedClipArt(null, template);
        // Plain concatenation, so stickerPath must end with a separator; for example, stickerPath
        // "dir/stickers/" and url "a.png" give "dir/stickers/a.png".
        entity.setUrl(stickerPath + template.getUrl());
        scaleToCanvas(entity, canvas, card);
        return entity;
    }

    /**
     * A new text layer with the given text and the default font.
     */
    public static TextArtEntity getDefaultTextArt(String text) {
        TextArtEntity entity = new TextArtEntity();
        // Other fields keep their defaults: an empty font (the default font), alignment 1, alpha
        // and bgOpacity 1, and size 0.
        entity.setText(text);
        return entity;
    }

    /**
     * A copy of a saved text layer.
     */
    public static TextArtEntity getSavedTextArt(TextArtEntity saved) {
        try {
            return (TextArtEntity) saved.clone();
        } catch (CloneNotSupportedException e) {
            return saved;
        }
    }

    /**
     * A template text: its font file is looked up under fontPath, and its place and size are
     * scaled from the card image to the canvas.
     */
    public static TextArtEntity getTemplateTextArt(TextArtEntity template, String fontPath,
                                                   RelativeLayout canvas, Bitmap card) {
        TextArtEntity entity = getSavedTextArt(template);
        // An empty font name stays empty, which keeps the default font instead of pointing at the
        // bare fonts folder.
        if (!template.getFont().isEmpty()) {
            entity.setFont(fontPath + template.getFont());
        }
        scaleToCanvas(entity, canvas, card);
        return entity;
    }

    /** Scales a template layer's place and size from card image pixels to canvas pixels. */
    private static void scaleToCanvas(LayerEntity entity, RelativeLayout canvas, Bitmap card) {
        // Each axis uses its own ratio; a 1000x1500 card on a 500x750 canvas turns x 200, y 300,
        // width 400 and height 100 into 100, 150, 200 and 50.
        entity.setX_position(entity.getX_position() * canvas.getWidth() / card.getWidth());
        entity.setY_position(entity.getY_position() * canvas.getHeight() / card.getHeight());
        // The arithmetic is float, so nothing is truncated; a canvas of width 0, before layout,
        // turns every value into 0, and a card dimension of 0 divides by zero into Infinity or
        // NaN.
        entity.setWidth(entity.getWidth() * canvas.getWidth() / card.getWidth());
        // Rotation, and the size of a text layer, keep the values the template gives them.
        entity.setHeight(entity.getHeight() * canvas.getHeight() / card.getHeight());
    }

    /**
     * What stickers and texts share: id, z order, place and size, rotation, frozen and visible.
     * Position and size live in params once the view has laid the layer out; before that,
     * x_position, y_position, width and height give them (0 means default).
     */
    public abstract static class LayerEntity implements Serializable, Cloneable {
        /**
         * id and z_position start at 0; the factories here never set them.
         */
        private int id;
        private int z_position;
        /**
         * The holder must itself be Serializable, since it is a non-transient field of a
         * Serializable class; otherwise writing a layer throws NotSerializableException.
         */
        private LayoutParamsHolder params;
        private float x_position;
        private float y_position;
        private float width;
        private float height;
        private float rotation;
        private boolean freez;
        /**
         * visible starts true, so a layer made by a factory is shown; freez starts false.
         */
        private boolean visible = true;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getZ_position() {
            return z_position;
        }

        public void setZ_position(int z_position) {
            this.z_position = z_position;
        }

        /**
         * A new params object each call, or null when none is stored.
         */
        public RelativeLayout.LayoutParams getParams() {
            return params == null ? null : params.getLayoutParams();
        }

        /**
         * Stores a copy of the values in a new holder, so a clone sharing the old holder keeps
         * its own.
         */
        public void setParams(RelativeLayout.LayoutParams params) {
            if (params == null) {
                // With params cleared, the layer's place comes from the x_position, y_position,
                // width and height fields again.
                this.params = null;
                return;
            }
            this.params = new LayoutParamsHolder();
            this.params.setLayoutParams(params);
        }

        public float getX_position() {
            return x_position;
        }

        public void setX_position(float x_position) {
            this.x_position = x_position;
        }

        public float getY_position() {
            return y_position;
        }

        public void setY_position(float y_position) {
            this.y_position = y_position;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public boolean isFreez() {
            return freez;
        }

        public void setFreez(boolean freez) {
            this.freez = freez;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * Shallow copy: byte arrays and the params holder are shared until one side replaces them.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            // Object.clone copies every field of the runtime subclass as well, so a cloned
            // ClipArtEntity or TextArtEntity keeps all its values; Strings are immutable, so
            // sharing them is harmless.
            return super.clone();
        }

        /**
         * Kept fixed so layers written earlier still deserialize; changing it makes Java
         * serialization reject them with InvalidClassException.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * A sticker layer.
     */
    public static class ClipArtEntity extends LayerEntity {
        /**
         * For a template sticker, the full path after getTemplateClipArt adds the sticker folder;
         * for a new sticker, the path given to getDefaultClipArt.
         */
        private String url;
        /**
         * The loaded image, kept as bytes through AppStorage, since Bitmap is not Serializable.
         */
        private byte[] bitmap;
        private boolean flip;
        private boolean editable;
        private int effectId;
        private String color;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Bitmap getBitmap(Context context) {
            // With no stored bytes the result is null, as for a sticker made by getDefaultClipArt.
            if (bitmap == null) return null;
            return AppStorage.getInstance(context).toBitmap(bitmap);
        }

        public void setBitmap(Context context, Bitmap bmp) {
            // A new array is assigned rather than the old one written into, so a clone made
            // earlier keeps its own bitmap bytes.
            this.bitmap = AppStorage.getInstance(context).toBytes(bmp);
        }

        /**
         * flip, editable, effectId and color are stored without checks; color is null on a new
         * sticker, unlike the empty-string colour defaults of TextArtEntity.
         */
        public boolean getFlip() {
            return flip;
        }

        public void setFlip(boolean flip) {
            this.flip = flip;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public int getEffectId() {
            return effectId;
        }

        public void setEffectId(int effectId) {
            this.effectId = effectId;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        /**
         * Each serializable class in the hierarchy carries its own version, separate from
         * LayerEntity's.
         */
        private static final long serialVersionUID = 1L;
    }

    /**
     * A text layer. Like ClipArtEntity, params hold its place once laid out. Colours are
     * "#RRGGBB" strings; an empty font means the default font.
     */
    public static class TextArtEntity extends LayerEntity {
        /**
         * text and font start as empty strings, so getFont().isEmpty() in getTemplateTextArt works
         * on a new layer without a null check.
         */
        private String text = "";
        private String font = "";
        private boolean bold;
        private boolean italic;
        private boolean underline;
        /**
         * A new text layer starts with alpha and bgOpacity at 1.0 and every spacing, border and
         * shadow value at 0, with both shadows off.
         */
        private float alpha = 1.0F;
        private float bgOpacity = 1.0F;
        private float letter_space;
        private float line_space;
        private float border_width;
        private String border_color = "";
        /**
         * The outer and inner shadows have separate on flags, offsets and radii; their colours are
         * shadow_color and inner_color further down.
         */
        private boolean shadow_outer;
        private float shadow_x_offset;
        private float shadow_y_offset;
        private float shadow_radius;
        private boolean shadow_inner;
        private float inner_x_offset;
        private float inner_y_offset;
        private float inner_radius;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public boolean isItalic() {
            return italic;
        }

        public void setItalic(boolean italic) {
            this.italic = italic;
        }

        public boolean getUnderline() {
            return underline;
        }

        public void setUnderline(boolean underline) {
            this.underline = underline;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public float getBgOpacity() {
            return bgOpacity;
        }

        public void setBgOpacity(float bgOpacity) {
            this.bgOpacity = bgOpacity;
        }

        public float getLetter_space() {
            return letter_space;
        }

        public void setLetter_space(float letter_space) {
            this.letter_space = letter_space;
        }

        public float getLine_space() {
            return line_space;
        }

        public void setLine_space(float line_space) {
            this.line_space = line_space;
        }

        public float getBorder_width() {
            return border_width;
        }

        public void setBorder_width(float border_width) {
            this.border_width = border_width;
        }

        public String getBorder_color() {
            return border_color;
        }

        public void setBorder_color(String border_color) {
            this.border_color = border_color;
        }

        public boolean isShadow_outer() {
            return shadow_outer;
        }

        public void setShadow_outer(boolean shadow_outer) {
            this.shadow_outer = shadow_outer;
        }

        public float getShadow_x_offset() {
            return shadow_x_offset;
        }

        public void setShadow_x_offset(float shadow_x_offset) {
            this.shadow_x_offset = shadow_x_offset;
        }

        public float getShadow_y_offset() {
            return shadow_y_offset;
        }

        public void setShadow_y_offset(float shadow_y_offset) {
            this.shadow_y_offset = shadow_y_offset;
        }

        public float getShadow_radius() {
            return shadow_radius;
        }

        public void setShadow_radius(float shadow_radius) {
            this.shadow_radius = shadow_radius;
        }

        public boolean isShadow_inner() {
            return shadow_inner;
        }

        public void setShadow_inner(boolean shadow_inner) {
            this.shadow_inner = shadow_inner;
        }

        public float getInner_x_offset() {
            return inner_x_offset;
        }

        public void setInner_x_offset(float inner_x_offset) {
            this.inner_x_offset = inner_x_offset;
        }

        public float getInner_y_offset() {
            return inner_y_offset;
        }

        public void setInner_y_offset(float inner_y_offset) {
            this.inner_y_offset = inner_y_offset;
        }

        public float getInner_radius() {
            return inner_radius;
        }

        public void setInner_radius(float inner_radius) {
            this.inner_radius = inner_radius;
        }

        /*
         * Drawing fields of TextLayer. Colours are kept as "#AARRGGBB" (or "#RRGGBB") strings and
         * an empty string means the default. size is in canvas pixels, 0 giving the default size.
         * alignment is 0 left, 1 centre, 2 right. The gradient is on while gradient_start is set.
         * background is a colour or a file name in assets/Pattern.
         */
        private String color = "";
        private float size;
        /**
         * Starts at 1, so a new text layer is centred.
         */
        private int alignment = 1;
        private String shadow_color = "";
        private String inner_color = "";
        /**
         * An empty gradient_start leaves the layer without a gradient, even when the centre and
         * end colours are set.
         */
        private String gradient_start = "";
        private String gradient_center = "";
        private String gradient_end = "";
        private String background = "";

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public int getAlignment() {
            return alignment;
        }

        public void setAlignment(int alignment) {
            this.alignment = alignment;
        }

        public String getShadow_color() {
            return shadow_color;
        }

        public void setShadow_color(String shadow_color) {
            this.shadow_color = shadow_color;
        }

        public String getInner_color() {
            return inner_color;
        }

        public void setInner_color(String inner_color) {
            this.inner_color = inner_color;
        }

        public String getGradient_start() {
            return gradient_start;
        }

        public void setGradient_start(String gradient_start) {
            this.gradient_start = gradient_start;
        }

        public String getGradient_center() {
            return gradient_center;
        }

        public void setGradient_center(String gradient_center) {
            this.gradient_center = gradient_center;
        }

        public String getGradient_end() {
            return gradient_end;
        }

        public void setGradient_end(String gradient_end) {
            this.gradient_end = gradient_end;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        /**
         * Kept fixed for the same reason as LayerEntity's; adding fields is a compatible change,
         * while changing a field's type is not.
         */
        private static final long serialVersionUID = 1L;
    }
}
