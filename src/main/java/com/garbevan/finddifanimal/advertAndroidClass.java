/*
 * Maps one item of the advertAndroid DynamoDB table to a plain bean that the DynamoDB mapper reads
 * through the annotated getters and fills through the matching setters. The getters use lower-case
 * names such as getid and gettext, so the attributeName in each annotation, not the method name,
 * ties a property to its column. A getter and its setter share the same name after get and set,
 * which lets the mapper pair them.
 */
package com.garbevan.finddifanimal;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One row of the cross-promotion table that StartActivity.LoadAdvert scans.
 */
@DynamoDBTable(tableName = "advertAndroid")
public class advertAndroidClass {
    /**
     * Holds the row's hash key; a load or save through the mapper needs it set first, while every
     * other field may stay null or zero.
     */
    private int id;
    private String package_name;
    private int priority;
    private String text;
    private String image;
    private String link;

    /**
     * id alone identifies a row, so two adverts with the same id are one item in the table.
     */
    @DynamoDBHashKey(attributeName = "id")
    public int getid() { return id; }
    public void setid(int id) { this.id = id; }

    @DynamoDBAttribute(attributeName = "package_name")
    public String getpackage_name() { return package_name; }
    public void setpackage_name(String package_name) { this.package_name = package_name; }

    @DynamoDBAttribute(attributeName = "priority")
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }

    @DynamoDBAttribute(attributeName = "text")
    public String gettext() { return text; }
    public void settext(String text) { this.text = text; }

    @DynamoDBAttribute(attributeName = "image")
    public String getimage() { return image; }
    public void setimage(String image) { this.image = image; }

    @DynamoDBAttribute(attributeName = "link")
    public String getlink() { return link; }
    public void setlink(String link) { this.link = link; }
}
