package de.obmerex.webcoobra.client.dal;

import fujaba.web.runtime.client.ICObject;

/**
 * Two-way mapping between string ids and client objects. Lookups work in both directions, so
 * implementations must keep both sides consistent on add and delete.
 */
public interface DatabaseAbstractionLayer
{
    /**
     * Adds a object to the database with the specific id.
     *
     * @param id     The id of the object.
     * @param object The Object.
     */
    void add(String id, ICObject object);

    /**
     * Deletes a object to the database with specific id.
     *
     * @param id     The id of the object.
     * @param object The Object.
     */
    void del(String id, ICObject object);

    /**
     * Gets a object by the id.
     *
     * @param id The id of the object.
     * @return The param object or null if the object doesn't exists in this.collection.
     */
    public abstract ICObject getObjectById(String id);

    /**
     * Gets a object from the database against the id of.
     *
     * @param object The Object.
     * @return The id of the object.
     */
    public abstract String getIdByObject(Object object);
}
