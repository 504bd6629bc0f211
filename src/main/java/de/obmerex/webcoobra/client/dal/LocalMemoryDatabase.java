package de.obmerex.webcoobra.client.dal;

import fujaba.web.runtime.client.ICObject;

import java.util.HashMap;

/**
 * Keeps two hash maps, one from id to object and one from object to id, and updates them together.
 */
public class LocalMemoryDatabase implements DatabaseAbstractionLayer
{
    private HashMap<String, ICObject> coobraTable = null;
    private HashMap<ICObject, String> reverseCoobraTable = null;

    /**
     * Adds a object to the database with the specific id.
     *
     * @param id     The id of the object.
     * @param object The Object.
     */
    @Override
    public void add(String id, ICObject object)
    {
        // Both maps are created on the first add. A null table therefore means nothing was ever
        // stored, and lookups then answer null.
        if (coobraTable == null) 
        {
            coobraTable = new HashMap<String, ICObject>();
            reverseCoobraTable = new HashMap<ICObject, String>();
        }
        // An entry that the id or the object had before is dropped from the other map too.
        reverseCoobraTable.remove(coobraTable.put(id, object));
        coobraTable.remove(reverseCoobraTable.put(object, id));
    }

    /**
     * Deletes a object to the database with specific id.
     *
     * @param id     The id of the object.
     * @param object The Object.
     */
    @Override
    public void del(String id, ICObject object)
    {
        if (coobraTable == null) return;
        // Each key is removed separately; the id and the object are not checked to belong
        // together.
        coobraTable.remove(id);
        reverseCoobraTable.remove(object);
    }

    /**
     * Gets a object from the database against the id of.
     *
     * @param object The Object.
     * @return The id of the object.
     */
    @Override
    public String getIdByObject(Object object)
    {
        if (reverseCoobraTable == null) return null;
        // The lookup relies on the object's equals and hashCode.
        return reverseCoobraTable.get(object);
    }

    /**
     * Gets a object by the id.
     *
     * @param id The id of the object.
     * @return The param object or null if the object doesn't exists in this.collection.
     */
    @Override
    public ICObject getObjectById(String id)
    {
        if (coobraTable == null) return null;
        return coobraTable.get(id);
    }
}
