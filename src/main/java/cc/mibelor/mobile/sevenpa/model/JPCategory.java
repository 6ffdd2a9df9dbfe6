/*
 * Category subtype whose constructor only passes the id and name on to Category.
 */
package cc.mibelor.mobile.sevenpa.model;

public class JPCategory extends Category{

    public JPCategory(String id, String name){
        super(id,name);
    }

}
