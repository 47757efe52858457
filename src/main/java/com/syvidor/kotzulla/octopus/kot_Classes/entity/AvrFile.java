/*
 * Represents one file attached to a record: it is built either from a row of the files table or
 * from a file on disk, and it can be turned into ContentValues for storage or JSON for sending.
 * The Cursor constructor copies only non-null columns, so a missing value keeps its field default.
 * The file constructor sets the name, formatted size and timestamp once, and leaves rowId at 0.
 * saveIfNew, delete and loadThumbnail all act on filePath and on the stored row.
 */
package com.syvidor.kotzulla.octopus.kot_Classes.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusRepository;
import com.syvidor.kotzulla.octopus.kot_Classes.database.OctopusWriter;
import com.syvidor.kotzulla.octopus.kot_Classes.helpers.ImageFileHelper;

import java.io.File;

import org.json.JSONObject;

public class AvrFile {


/**
 * Database row id. Only the Cursor constructor sets it, and toContentValues leaves it out, so an
 * object that was only inserted through saveIfNew still holds 0 here.
 */
public long rowId=0;
/**
 * Only the file constructor sets this. Objects read from a cursor keep null.
 */
private Context context;
public String avrId="";
public long timeStamp=0;
public int fileType=0;
public String filePath="";
public int sent=0;
public String fileSize="";
public String fileName="";
public String originalFileName ="";
public long lastModified=0;
public Bitmap thumbnail=null;

/**
 * Reads the cursor's current row. Each column is copied only when it is not NULL, so a NULL
 * "sended" leaves sent at 0 and a NULL "filesize" leaves an empty string.
 */
public AvrFile(Cursor cursor){
    if(!cursor.isNull(cursor.getColumnIndex("id"))){rowId=cursor.getLong(cursor.getColumnIndex("id"));}
    if(!cursor.isNull(cursor.getColumnIndex("avr_id"))){avrId=cursor.getString(cursor.getColumnIndex("avr_id"));}
    if(!cursor.isNull(cursor.getColumnIndex("time"))){timeStamp=cursor.getLong(cursor.getColumnIndex("time"));}
    if(!cursor.isNull(cursor.getColumnIndex("lastmodify"))){lastModified=cursor.getLong(cursor.getColumnIndex("lastmodify"));}
    if(!cursor.isNull(cursor.getColumnIndex("original_filename"))){originalFileName=cursor.getString(cursor.getColumnIndex("original_filename"));}
    if(!cursor.isNull(cursor.getColumnIndex("filepath"))){filePath=cursor.getString(cursor.getColumnIndex("filepath"));}
    if(!cursor.isNull(cursor.getColumnIndex("type"))){fileType=cursor.getInt(cursor.getColumnIndex("type"));}
    if(!cursor.isNull(cursor.getColumnIndex("sended"))){sent=cursor.getInt(cursor.getColumnIndex("sended"));}
    if(!cursor.isNull(cursor.getColumnIndex("filename"))){fileName=cursor.getString(cursor.getColumnIndex("filename"));}
    if(!cursor.isNull(cursor.getColumnIndex("filesize"))){fileSize=cursor.getString(cursor.getColumnIndex("filesize"));}
}
/**
 * Removes the table row first and then the file at filePath. The row is matched by rowId as text,
 * so an object that never came from a cursor passes "0".
 */
public void delete(Context context){
    new OctopusWriter(context).deleteAvrFile(String.valueOf(rowId));
    new ImageFileHelper(context).deleteFile(filePath);
}
/**
 * The size is measured once, here. File.length() gives 0 for a path that does not exist, so the
 * stored size then describes 0 bytes.
 */
public AvrFile(Context context, String filePath, String avrId, int fileType, String originalFileName, long lastModified){
    super();
    this.context=context;
    this.avrId=avrId;
    this.filePath=filePath;
    fileName=(new ImageFileHelper()).buildFileName(filePath, true, "");
    this.fileType=fileType;
    // The creation time comes from AppState at construction. Later saves do not refresh it.
    timeStamp = AppState.getCurrentTimestamp(this.context);
    this.originalFileName=originalFileName;
    File file = new File(filePath);
    long filesize=file.length();
    // Only the formatted text is kept. The raw byte count from length() is not stored anywhere.
    fileSize=AppState.formatFileSize(filesize, true);
    this.lastModified=lastModified;
}
/**
 * unique_filename joins the username, type and fileName with underscores. For example, username "T",
 * type 2 and "a.jpg" give "T_2_a.jpg". filePath and sent are not included. JSON errors are
 * swallowed.
 */
public JSONObject toJson(){
    JSONObject jObject=new JSONObject();
    try{
        jObject.put("avr_id", avrId);
        jObject.put("time", timeStamp);
        jObject.put("lastmodify", lastModified);
        jObject.put("type", fileType);
        jObject.put("filesize", fileSize);
        jObject.put("filename", fileName);
        jObject.put("original_filename", originalFileName);
        jObject.put("unique_filename", AppState.username+"_"+ String.valueOf(fileType)+"_"+fileName);
    }catch(Exception ex){}
    return jObject;
}
/**
 * Covers every persisted column except id. sent is written under the column name "sended", and
 * thumbnail is never stored.
 */
public ContentValues toContentValues(){
    ContentValues values = new ContentValues();
    values.put("avr_id", avrId);
    values.put("time",timeStamp);
    values.put("filepath",filePath);
    values.put("filename",fileName);
    values.put("original_filename",originalFileName);
    values.put("filesize",fileSize);
    values.put("type",fileType);
    values.put("sended",sent);
    values.put("lastmodify",lastModified);
    return values;
}
/**
 * A row counts as a duplicate when it has the same avrId and fileName. A second file whose built
 * fileName matches an existing one is therefore skipped, even if its path differs. rowId is not
 * updated after the insert.
 */
public void saveIfNew(Context ctx){
    if(!(new OctopusRepository(ctx)).hasFileNamed(avrId, fileName)){
        (new OctopusWriter(ctx)).insertRow("avr_files",toContentValues());
    }
}
public void loadThumbnail(){
    BitmapFactory.Options options=new BitmapFactory.Options();
    // False means pixels are decoded, not just the image size.
    options.inJustDecodeBounds=false;
    // уменьшенная копия изображения
    options.inSampleSize = 3;
    // decodeFile gives null when the file is missing or cannot be decoded, and thumbnail is then
    // left null.
    thumbnail = BitmapFactory.decodeFile(filePath, options);
}}
