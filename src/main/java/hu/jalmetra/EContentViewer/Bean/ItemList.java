package hu.jalmetra.EContentViewer.Bean;

import android.util.Pair;

import hu.jalmetra.EContentViewer.db.Bean.BeanBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Tárgylisták.
 */

public class ItemList extends BeanBase {
    private String name;  // A lista neve
    private List<Pair<Integer,Integer>> items; // items és subitems id-k

    /**
     * Üres tárgylista neve nélkül.
     */
    public ItemList(){
        // The list starts empty rather than null, so add, remove, contains and isEmpty work at
        // once.
        items = new ArrayList<Pair<Integer, Integer>>();
    }

    /**
     * Üres tárgylista megadott névvel.
     * @param name
     */
    public ItemList(String name){
        this.name = name;
        items = new ArrayList<Pair<Integer, Integer>>();
    }

    /**
     * Tárgylista
     * @param name A tárgylista neve
     * @param items items és subitems id-kből megképzett listája
     */
    public ItemList(String name, List<Pair<Integer,Integer>> items){
        this.name = name;
        // The given list is kept as passed, not copied; a null here makes every list method below
        // throw.
        this.items = items;
    }

    /**
     * Tárgylista neve.
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Tárgylista beállítása
     * @param name tárgylista neve
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Tárgylista items és subitems id-k listájával.
     * @return
     */
    public List<Pair<Integer, Integer>> getItems() {
        return items;
    }

    /**
     * Tárgylista elemeinek beállítása
     * @param items items és subitems id-kből megképzett Pair objektumok
     */
    public void setItems(List<Pair<Integer, Integer>> items) {
        this.items = items;
    }

    /**
     * Új elem beszúrása tárgylistába
     * @param item items és subitems id
     * @return
     */
    public boolean addItem(Pair<Integer, Integer> item){
        return items.add(item);
    }

    /**
     * Bejegyzés törlése a tárgylistáról.
     * @param item items és subitems id-je
     * @return
     */
    public boolean removeItem(Pair<Integer, Integer> item){
        // Removes only the first matching pair; Pair compares both ids by value.
        return items.remove(item);
    }

    /**
     * Benne van-e a tárgy a listában?
     * @param item item és subitems id-je
     * @return
     */
    public boolean containsPair(Pair<Integer, Integer> item){
        return items.contains(item);
    }

    /**
     * A tárgylista üres-e?
     * @return
     */
    public boolean isEmpty(){
        return items.isEmpty();
    }

    /**
     * A tárgylista neve megegyezik-e?
     * @param object
     * @return
     */
    public boolean equals(Object object){
        // Two lists are equal only by name; their items are never compared, and null names never
        // match.
        if(!(object instanceof ItemList)){
            return false;
        }
        // No hashCode override accompanies this equals, so hashed collections may treat equal
        // lists as different.
        ItemList itemList = (ItemList)object;
        if(itemList.getName()==null || name==null){
            return false;
        }
        return name.equals(itemList.getName());
    }
}
