/*
 * Records one undoable edit and hands out copies of its before and after entities, so applying a
 * step never changes the step kept in the history. copy clones the three known entity kinds; any
 * other object, and null, comes back as the same reference.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

/**
 * One entry of the editor history: what happened (add, change, remove), to which kind of layer,
 * and the entity before and after. An add has no old object; a removal by the close button has no
 * new one. The getters hand out copies, so a layer given an entity by undo or redo never edits the
 * one kept here.
 */
public class UndoStep {

    public enum StepType {
        ADD, CHANGE, REMOVE
    }

    public enum ObjectType {
        ClipArt, TextArt, ZoomImage
    }

    private final StepType stepType;
    private final ObjectType objectType;
    private final Object oldObject;
    private final Object newObject;

    public UndoStep(StepType stepType, ObjectType objectType, Object oldObject, Object newObject) {
        this.stepType = stepType;
        this.objectType = objectType;
        this.oldObject = oldObject;
        this.newObject = newObject;
    }

    public StepType getStepType() {
        return stepType;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public Object getOldObject() {
        return copy(oldObject);
    }

    public Object getNewObject() {
        return copy(newObject);
    }

    /**
     * Copies through the entity's own clone. For example, an ADD step's null old object fails
     * every instanceof test and is returned as null.
     */
    private static Object copy(Object object) {
        try {
            if (object instanceof ClipArtModel.ClipArtEntity) {
                return ((ClipArtModel.ClipArtEntity) object).clone();
            } else if (object instanceof ClipArtModel.TextArtEntity) {
                return ((ClipArtModel.TextArtEntity) object).clone();
            } else if (object instanceof ChildViewContainer.ChildView) {
                return ((ChildViewContainer.ChildView) object).clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }
}
