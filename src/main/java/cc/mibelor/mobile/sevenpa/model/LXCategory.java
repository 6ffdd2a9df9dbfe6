/*
 * Category subtype whose constructor only passes the id and name on to Category.
 */
package cc.mibelor.mobile.sevenpa.model;

public class LXCategory extends Category{

    public LXCategory(String id, String name){
        super(id,name);
    }

}
