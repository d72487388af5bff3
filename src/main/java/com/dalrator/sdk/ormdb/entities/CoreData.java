/*
 * Defines the local SQLite schema as four entity classes, each with a DAO that maps its fields to
 * columns, plus the greenDAO DaoMaster and DaoSession. DaoMaster registers the four DAO classes
 * against one database and builds their configs. OpenHelper creates the tables in a new database
 * file, and DevOpenHelper drops and recreates them on a version change. Each DaoSession clones
 * those configs, gives each its own identity scope and hands out one DAO per table. In every DAO
 * the property ordinal, CREATE TABLE position, cursor offset and constructor argument order follow
 * one sequence, and each bind index is that ordinal plus one.
 */
package com.dalrator.sdk.ormdb.entities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The local item tree and settings: greenDAO entities, their DAOs, and the DaoMaster/DaoSession
 * that create them (schema of the greenDAO generator, all in one unit).
 */
public class CoreData {

    /**
     * Handed to both SQLiteOpenHelper and AbstractDaoMaster. Raising it makes Android call
     * onUpgrade on an existing database, and with DevOpenHelper that erases every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Row of the ITEM table with 28 stored fields. payModuleFromHomePage is the only field ItemDao
     * neither binds nor reads, so it is false on a freshly loaded entity and is left as is when an
     * existing entity is refreshed.
     */
    public static class Item {

        /**
         * Primary key in the _id column. It is null until the row is inserted, and then
         * ItemDao.updateKeyAfterInsert writes the new SQLite row id here.
         */
        private Long id;
        /**
         * Stored in ITEM_ID. displayNextModule passes it to MousekeTools.displayNextUi together
         * with parentId.
         */
        private Long itemId;
        private Long parentId;
        private String itemSid;
        /**
         * Kept as text, but displayNextModule parses it with Integer.parseInt, so it must hold a
         * decimal integer before that call.
         */
        private String type;
        private String title;
        private String subtitle;
        private String screentitle;
        private String description;
        private String desc_url;
        /**
         * Passed on to displayNextUi by displayNextModule, after the parsed type.
         */
        private String option1;
        private String option2;
        private String option3;
        private String option4;
        private String option5;
        private String option6;
        /**
         * Read as JSON text by getForumIdFromOption7; any other content gives 0 there.
         */
        private String option7;
        private String option8;
        private String option9;
        private String options;
        /**
         * Nullable Long, passed to displayNextUi by displayNextModule.
         */
        private Long spotLayout;
        /**
         * The stored image value that showImg gives to the view alongside the URL it builds.
         */
        private String image;
        /**
         * Combined with the parent item by MousekeTools.makeImageUrl in both getImageUrl and
         * showImg.
         */
        private String time;
        private String childChangedDate;
        /**
         * Long columns are nullable objects, so a row with no value reads back as null rather than
         * 0.
         */
        private Long browse;
        private Long next_access_level;
        /**
         * Prices are stored as text; this class does no arithmetic on them and checks no format.
         */
        private String showPrice;
        private String sellPrice;

        /** Handed on to the module the item opens (not stored). */
        public boolean payModuleFromHomePage;

        /**
         * Leaves every stored field null and payModuleFromHomePage false.
         */
        public Item() {
        }

        /**
         * Only the key is set; an entity built this way and saved writes NULL to every other
         * column.
         */
        public Item(Long id) {
            this.id = id;
        }

        /**
         * Arguments follow the column order, and ItemDao.readEntity passes cursor values in
         * exactly this order. Adding or moving a field means changing this constructor, the
         * Properties, createTable, bindValues and both readEntity methods together.
         */
        public Item(Long id, Long itemId, Long parentId, String itemSid, String type, String title, String subtitle, String screentitle, String description, String desc_url, String option1, String option2, String option3, String option4, String option5, String option6, String option7, String option8, String option9, String options, Long spotLayout, String image, String time, String childChangedDate, Long browse, Long next_access_level, String showPrice, String sellPrice) {
            this.id = id;
            this.itemId = itemId;
            this.parentId = parentId;
            this.itemSid = itemSid;
            this.type = type;
            this.title = title;
            this.subtitle = subtitle;
            this.screentitle = screentitle;
            this.description = description;
            this.desc_url = desc_url;
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            this.option4 = option4;
            this.option5 = option5;
            this.option6 = option6;
            this.option7 = option7;
            this.option8 = option8;
            this.option9 = option9;
            this.options = options;
            this.spotLayout = spotLayout;
            this.image = image;
            this.time = time;
            this.childChangedDate = childChangedDate;
            this.browse = browse;
            this.next_access_level = next_access_level;
            this.showPrice = showPrice;
            this.sellPrice = sellPrice;
        }

        public Long getId() {
            return id;
        }

        /**
         * ItemDao.updateKeyAfterInsert and the refreshing readEntity call this; a caller setting
         * an id by hand makes a later insert use that _id.
         */
        public void setId(Long id) {
            this.id = id;
        }

        public Long getItemId() {
            return itemId;
        }

        public void setItemId(Long itemId) {
            this.itemId = itemId;
        }

        public Long getParentId() {
            return parentId;
        }

        public void setParentId(Long parentId) {
            this.parentId = parentId;
        }

        public String getItemSid() {
            return itemSid;
        }

        public void setItemSid(String itemSid) {
            this.itemSid = itemSid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getScreentitle() {
            return screentitle;
        }

        public void setScreentitle(String screentitle) {
            this.screentitle = screentitle;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDesc_url() {
            return desc_url;
        }

        public void setDesc_url(String desc_url) {
            this.desc_url = desc_url;
        }

        public String getOption1() {
            return option1;
        }

        public void setOption1(String option1) {
            this.option1 = option1;
        }

        public String getOption2() {
            return option2;
        }

        public void setOption2(String option2) {
            this.option2 = option2;
        }

        public String getOption3() {
            return option3;
        }

        public void setOption3(String option3) {
            this.option3 = option3;
        }

        public String getOption4() {
            return option4;
        }

        public void setOption4(String option4) {
            this.option4 = option4;
        }

        public String getOption5() {
            return option5;
        }

        public void setOption5(String option5) {
            this.option5 = option5;
        }

        public String getOption6() {
            return option6;
        }

        public void setOption6(String option6) {
            this.option6 = option6;
        }

        public String getOption7() {
            return option7;
        }

        public void setOption7(String option7) {
            this.option7 = option7;
        }

        /** The "forumId" of the option7 JSON, 0 when there is none. */
        public long getForumIdFromOption7() {
            // A null or malformed option7 makes the parse throw, and the catch returns 0. A
            // well-formed object without forumId also gives 0 through optLong's fallback. Example:
            // {"forumId":12} gives 12, and {} gives 0.
            try {
                return new org.json.JSONObject(option7).optLong("forumId", 0);
            } catch (Exception e) {
                return 0;
            }
        }

        public String getOption8() {
            return option8;
        }

        public void setOption8(String option8) {
            this.option8 = option8;
        }

        public String getOption9() {
            return option9;
        }

        public void setOption9(String option9) {
            this.option9 = option9;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public Long getSpotLayout() {
            return spotLayout;
        }

        public void setSpotLayout(Long spotLayout) {
            this.spotLayout = spotLayout;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getChildChangedDate() {
            return childChangedDate;
        }

        public void setChildChangedDate(String childChangedDate) {
            this.childChangedDate = childChangedDate;
        }

        public Long getBrowse() {
            return browse;
        }

        public void setBrowse(Long browse) {
            this.browse = browse;
        }

        public Long getNext_access_level() {
            return next_access_level;
        }

        public void setNext_access_level(Long next_access_level) {
            this.next_access_level = next_access_level;
        }

        public String getShowPrice() {
            return showPrice;
        }

        public void setShowPrice(String showPrice) {
            this.showPrice = showPrice;
        }

        public String getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(String sellPrice) {
            this.sellPrice = sellPrice;
        }

        /**
         * Opens the module of this item: its type code, theme (option1) and layout go to "next_ui".
         */
        public void displayNextModule(Context context) {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric type.
            // Nothing here catches it, so the caller gets the exception and displayNextUi is never
            // called.
            MousekeTools.displayNextUi(itemId, parentId, Integer.parseInt(type), option1, spotLayout,
                    context);
        }

        /**
         * Url of this item's image as shown in the given place ("slide", "explorer", ...).
         */
        public String getImageUrl(String from, Item parentItem) {
            // Builds the image state from itemSid, the configured size and the from place.
            // makeImageUrl then combines it with parentItem and this item's time. showImg repeats
            // the same two steps, so a change here needs the same change there.
            PostImageState pis = MousekeTools.getImagePis(itemSid, "0", AppConfig.imageSize, from);
            return MousekeTools.makeImageUrl(parentItem, time, pis);
        }

        public void showImg(SpotliveImageView view, String from, Item parentItem) {
            PostImageState pis = MousekeTools.getImagePis(itemSid, "0", AppConfig.imageSize, from);
            // The view gets the stored image value, the built URL and the state; the last two
            // arguments are passed as null.
            view.setImageUrl(image, MousekeTools.makeImageUrl(parentItem, time, pis), pis, null, null);
        }

        /**
         * Wraps a description (html body) into a page that fits the screen width.
         */
        public static String getShowDescFromItem(Context context, String desc) {
            // desc is inserted as is, without escaping, so it is treated as HTML; a null desc
            // gives an empty body. The img rule caps pictures at the page width and keeps their
            // aspect ratio through height:auto.
            return "<html><head><meta charset=\"utf-8\"/>"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                    + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                    + (desc == null ? "" : desc) + "</body></html>";
        }

    }

    /**
     * Maps Item to the ITEM table, with the Long _id column as key.
     */
    public static class ItemDao extends AbstractDao<Item, Long> {
        /**
         * The same name is spelled out again in createTable and dropTable, so a rename has to
         * change all three.
         */
        public static final String TABLENAME = "ITEM";

        /**
         * Properties of entity Item.<br/>
         * Can be used for QueryBuilder and for referencing column names.
         */
        public static class Properties {
            /**
             * Each ordinal is the cursor offset used by readEntity and the position in CREATE
             * TABLE, and bindValues binds one index higher. Example: Option7 is ordinal 16, read
             * at offset + 16 and bound at 17.
             */
            public final static Property Id = new Property(0, Long.class, "id", true, "_id");
            public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
            public final static Property ParentId = new Property(2, Long.class, "parentId", false, "PARENT_ID");
            public final static Property ItemSid = new Property(3, String.class, "itemSid", false, "ITEM_SID");
            public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
            public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
            public final static Property Subtitle = new Property(6, String.class, "subtitle", false, "SUBTITLE");
            public final static Property Screentitle = new Property(7, String.class, "screentitle", false, "SCREENTITLE");
            public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
            public final static Property Desc_url = new Property(9, String.class, "desc_url", false, "DESC_URL");
            public final static Property Option1 = new Property(10, String.class, "option1", false, "OPTION1");
            public final static Property Option2 = new Property(11, String.class, "option2", false, "OPTION2");
            public final static Property Option3 = new Property(12, String.class, "option3", false, "OPTION3");
            public final static Property Option4 = new Property(13, String.class, "option4", false, "OPTION4");
            public final static Property Option5 = new Property(14, String.class, "option5", false, "OPTION5");
            public final static Property Option6 = new Property(15, String.class, "option6", false, "OPTION6");
            public final static Property Option7 = new Property(16, String.class, "option7", false, "OPTION7");
            public final static Property Option8 = new Property(17, String.class, "option8", false, "OPTION8");
            public final static Property Option9 = new Property(18, String.class, "option9", false, "OPTION9");
            public final static Property Options = new Property(19, String.class, "options", false, "OPTIONS");
            public final static Property SpotLayout = new Property(20, Long.class, "spotLayout", false, "SPOT_LAYOUT");
            public final static Property Image = new Property(21, String.class, "image", false, "IMAGE");
            public final static Property Time = new Property(22, String.class, "time", false, "TIME");
            public final static Property ChildChangedDate = new Property(23, String.class, "childChangedDate", false, "CHILD_CHANGED_DATE");
            public final static Property Browse = new Property(24, Long.class, "browse", false, "BROWSE");
            public final static Property Next_access_level = new Property(25, Long.class, "next_access_level", false, "NEXT_ACCESS_LEVEL");
            public final static Property ShowPrice = new Property(26, String.class, "showPrice", false, "SHOW_PRICE");
            public final static Property SellPrice = new Property(27, String.class, "sellPrice", false, "SELL_PRICE");
        };

        public ItemDao(DaoConfig config) {
            super(config);
        }

        /**
         * DaoSession uses this form and passes its cloned config, so the DAO uses that session's
         * identity scope.
         */
        public ItemDao(DaoConfig config, DaoSession daoSession) {
            super(config, daoSession);
        }

        /** Drops the cached entities of this table, so the next reads come from the database. */
        public void detachAll() {
            // identityScope is null when the session was opened with IdentityScopeType.None, and
            // the check makes detachAll do nothing there. Clearing forgets cached objects only and
            // changes no rows.
            if (identityScope != null) {
                identityScope.clear();
            }
        }

        /** Creates the underlying database table. */
        public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
            // With ifNotExists true an existing table is left untouched instead of failing the
            // statement; OpenHelper.onCreate passes false.
            String constraint = ifNotExists? "IF NOT EXISTS ": "";
            // In SQLite, _id INTEGER PRIMARY KEY is the rowid alias, so an insert with a NULL id
            // gets the next row id. No column has NOT NULL, UNIQUE or a default, so any field may
            // be NULL and ITEM_ID values may repeat.
            db.execSQL("CREATE TABLE " + constraint + "\"ITEM\" (" + //
                    "\"_id\" INTEGER PRIMARY KEY," + // 0
                    "\"ITEM_ID\" INTEGER," + // 1
                    "\"PARENT_ID\" INTEGER," + // 2
                    "\"ITEM_SID\" TEXT," + // 3
                    "\"TYPE\" TEXT," + // 4
                    "\"TITLE\" TEXT," + // 5
                    "\"SUBTITLE\" TEXT," + // 6
                    "\"SCREENTITLE\" TEXT," + // 7
                    "\"DESCRIPTION\" TEXT," + // 8
                    "\"DESC_URL\" TEXT," + // 9
                    "\"OPTION1\" TEXT," + // 10
                    "\"OPTION2\" TEXT," + // 11
                    "\"OPTION3\" TEXT," + // 12
                    "\"OPTION4\" TEXT," + // 13
                    "\"OPTION5\" TEXT," + // 14
                    "\"OPTION6\" TEXT," + // 15
                    "\"OPTION7\" TEXT," + // 16
                    "\"OPTION8\" TEXT," + // 17
                    "\"OPTION9\" TEXT," + // 18
                    "\"OPTIONS\" TEXT," + // 19
                    "\"SPOT_LAYOUT\" INTEGER," + // 20
                    "\"IMAGE\" TEXT," + // 21
                    "\"TIME\" TEXT," + // 22
                    "\"CHILD_CHANGED_DATE\" TEXT," + // 23
                    "\"BROWSE\" INTEGER," + // 24
                    "\"NEXT_ACCESS_LEVEL\" INTEGER," + // 25
                    "\"SHOW_PRICE\" TEXT," + // 26
                    "\"SELL_PRICE\" TEXT);"); // 27
        }

        /** Drops the underlying database table. */
        public static void dropTable(SQLiteDatabase db, boolean ifExists) {
            // With ifExists false a missing table makes execSQL throw; DevOpenHelper passes true
            // through dropAllTables.
            String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM\"";
            db.execSQL(sql);
        }

        /** @inheritdoc */
        @Override
        protected void bindValues(SQLiteStatement stmt, Item entity) {
            // The statement is reused for many entities. Clearing first makes a null field bind as
            // SQL NULL instead of keeping the previous entity's value.
            stmt.clearBindings();

            Long id = entity.getId();
            // A null id leaves parameter 1 NULL, so an insert gets its row id from SQLite.
            if (id != null) {
                stmt.bindLong(1, id);
            }

            Long itemId = entity.getItemId();
            if (itemId != null) {
                stmt.bindLong(2, itemId);
            }

            Long parentId = entity.getParentId();
            if (parentId != null) {
                stmt.bindLong(3, parentId);
            }

            String itemSid = entity.getItemSid();
            if (itemSid != null) {
                stmt.bindString(4, itemSid);
            }

            // Bind indexes are 1-based, one above the property ordinal: type is ordinal 4 and
            // binds at 5.
            String type = entity.getType();
            if (type != null) {
                stmt.bindString(5, type);
            }

            String title = entity.getTitle();
            if (title != null) {
                stmt.bindString(6, title);
            }

            String subtitle = entity.getSubtitle();
            if (subtitle != null) {
                stmt.bindString(7, subtitle);
            }

            String screentitle = entity.getScreentitle();
            if (screentitle != null) {
                stmt.bindString(8, screentitle);
            }

            String description = entity.getDescription();
            if (description != null) {
                stmt.bindString(9, description);
            }

            String desc_url = entity.getDesc_url();
            if (desc_url != null) {
                stmt.bindString(10, desc_url);
            }

            String option1 = entity.getOption1();
            if (option1 != null) {
                stmt.bindString(11, option1);
            }

            String option2 = entity.getOption2();
            if (option2 != null) {
                stmt.bindString(12, option2);
            }

            String option3 = entity.getOption3();
            if (option3 != null) {
                stmt.bindString(13, option3);
            }

            String option4 = entity.getOption4();
            if (option4 != null) {
                stmt.bindString(14, option4);
            }

            String option5 = entity.getOption5();
            if (option5 != null) {
                stmt.bindString(15, option5);
            }

            String option6 = entity.getOption6();
            if (option6 != null) {
                stmt.bindString(16, option6);
            }

            String option7 = entity.getOption7();
            if (option7 != null) {
                stmt.bindString(17, option7);
            }

            String option8 = entity.getOption8();
            if (option8 != null) {
                stmt.bindString(18, option8);
            }

            String option9 = entity.getOption9();
            if (option9 != null) {
                stmt.bindString(19, option9);
            }

            String options = entity.getOptions();
            if (options != null) {
                stmt.bindString(20, options);
            }

            Long spotLayout = entity.getSpotLayout();
            if (spotLayout != null) {
                // Long fields go through bindLong and String fields through bindString, matching
                // the INTEGER and TEXT column types.
                stmt.bindLong(21, spotLayout);
            }

            String image = entity.getImage();
            if (image != null) {
                stmt.bindString(22, image);
            }

            String time = entity.getTime();
            if (time != null) {
                stmt.bindString(23, time);
            }

            String childChangedDate = entity.getChildChangedDate();
            if (childChangedDate != null) {
                stmt.bindString(24, childChangedDate);
            }

            Long browse = entity.getBrowse();
            if (browse != null) {
                stmt.bindLong(25, browse);
            }

            Long next_access_level = entity.getNext_access_level();
            if (next_access_level != null) {
                stmt.bindLong(26, next_access_level);
            }

            String showPrice = entity.getShowPrice();
            if (showPrice != null) {
                stmt.bindString(27, showPrice);
            }

            String sellPrice = entity.getSellPrice();
            if (sellPrice != null) {
                // This is the 28th and last parameter, matching the 28 Properties and the 28
                // columns of createTable.
                stmt.bindString(28, sellPrice);
            }
        }

        /** @inheritdoc */
        @Override
        public Long readKey(Cursor cursor, int offset) {
            // offset is where this entity's columns start in the cursor, so the same code works
            // when they follow other columns. A NULL _id reads as a null key.
            return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        }

        /** @inheritdoc */
        @Override
        public Item readEntity(Cursor cursor, int offset) {
            // Arguments follow the Item constructor's order. Each column is tested with isNull
            // first, so a NULL column becomes null rather than a number or a string.
            Item entity = new Item( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // itemId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // parentId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // itemSid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subtitle
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // screentitle
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // desc_url
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // option1
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // option2
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // option3
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // option4
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // option5
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // option6
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // option7
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // option8
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // option9
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // options
                cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // spotLayout
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // image
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // time
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // childChangedDate
                cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // browse
                cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // next_access_level
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // showPrice
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // sellPrice
            );
            return entity;
        }

        /** @inheritdoc */
        @Override
        public void readEntity(Cursor cursor, Item entity, int offset) {
            // Overwrites every stored field of an existing entity, nulls included, so values
            // changed in memory but not saved are lost. payModuleFromHomePage has no column and
            // keeps its value.
            entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
            entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
            entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
            entity.setItemSid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
            entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
            entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
            entity.setSubtitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
            entity.setScreentitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
            entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
            entity.setDesc_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
            entity.setOption1(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
            entity.setOption2(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
            entity.setOption3(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
            entity.setOption4(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
            entity.setOption5(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
            entity.setOption6(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
            entity.setOption7(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
            entity.setOption8(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
            entity.setOption9(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
            entity.setOptions(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
            entity.setSpotLayout(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
            entity.setImage(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
            entity.setTime(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
            entity.setChildChangedDate(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
            entity.setBrowse(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
            entity.setNext_access_level(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
            entity.setShowPrice(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
            entity.setSellPrice(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        }

        /** @inheritdoc */
        @Override
        protected Long updateKeyAfterInsert(Item entity, long rowId) {
            // After an insert, the SQLite row id is written into the entity and returned as its
            // key, so the same object can later be updated or deleted by key.
            entity.setId(rowId);
            return rowId;
        }

        /** @inheritdoc */
        @Override
        public Long getKey(Item entity) {
            // A null entity gives a null key instead of throwing, and so does an entity that has
            // not been inserted yet.
            if(entity != null) {
                return entity.getId();
            } else {
                return null;
            }
        }

        /** @inheritdoc */
        @Override
        protected boolean isEntityUpdateable() {
            // Returning true lets update() rewrite an existing row by its _id.
            return true;
        }

    }

    /**
     * Row of VAR_SETTING: a name, its value and a domain, all text. The table has no unique
     * constraint, so the same name can be stored more than once, even within one domain; this
     * class does nothing to prevent duplicates.
     */
    public static class VarSetting {

        /**
         * Null until insert, when VarSettingDao.updateKeyAfterInsert fills it.
         */
        private Long id;
        private String name;
        private String value;
        private String domain;

        public VarSetting() {
        }

        public VarSetting(Long id) {
            this.id = id;
        }

        /**
         * Argument order matches the four columns and VarSettingDao.readEntity.
         */
        public VarSetting(Long id, String name, String value, String domain) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.domain = domain;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

    }

    public static class VarSettingDao extends AbstractDao<VarSetting, Long> {
        /**
         * Also written out literally in createTable and dropTable.
         */
        public static final String TABLENAME = "VAR_SETTING";

        /**
         * Properties of entity VarSetting.<br/>
         * Can be used for QueryBuilder and for referencing column names.
         */
        public static class Properties {
            /**
             * Ordinals 0 to 3 are the cursor offsets; each bind index in bindValues is one higher.
             */
            public final static Property Id = new Property(0, Long.class, "id", true, "_id");
            public final static Property Name = new Property(1, String.class, "name", false, "NAME");
            public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
            public final static Property Domain = new Property(3, String.class, "domain", false, "DOMAIN");
        };

        public VarSettingDao(DaoConfig config) {
            super(config);
        }

        public VarSettingDao(DaoConfig config, DaoSession daoSession) {
            super(config, daoSession);
        }

        /** Creates the underlying database table. */
        public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
            String constraint = ifNotExists? "IF NOT EXISTS ": "";
            // Four columns, with _id as the rowid alias; NAME, VALUE and DOMAIN have no
            // constraints and may be NULL.
            db.execSQL("CREATE TABLE " + constraint + "\"VAR_SETTING\" (" + //
                    "\"_id\" INTEGER PRIMARY KEY," + // 0
                    "\"NAME\" TEXT," + // 1
                    "\"VALUE\" TEXT," + // 2
                    "\"DOMAIN\" TEXT);"); // 3
        }

        /** Drops the underlying database table. */
        public static void dropTable(SQLiteDatabase db, boolean ifExists) {
            String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VAR_SETTING\"";
            // With ifExists false a missing table makes this throw.
            db.execSQL(sql);
        }

        /** @inheritdoc */
        @Override
        protected void bindValues(SQLiteStatement stmt, VarSetting entity) {
            // Cleared so a null name, value or domain binds as NULL rather than the previous
            // setting's text.
            stmt.clearBindings();

            Long id = entity.getId();
            // A null id leaves parameter 1 NULL, and SQLite assigns the row id on insert.
            if (id != null) {
                stmt.bindLong(1, id);
            }

            String name = entity.getName();
            if (name != null) {
                stmt.bindString(2, name);
            }

            String value = entity.getValue();
            if (value != null) {
                stmt.bindString(3, value);
            }

            String domain = entity.getDomain();
            if (domain != null) {
                stmt.bindString(4, domain);
            }
        }

        /** @inheritdoc */
        @Override
        public Long readKey(Cursor cursor, int offset) {
            // Reads the key at this entity's start offset; a NULL _id gives null.
            return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        }

        /** @inheritdoc */
        @Override
        public VarSetting readEntity(Cursor cursor, int offset) {
            // Order matches the VarSetting constructor: id, name, value, domain.
            VarSetting entity = new VarSetting( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // domain
            );
            return entity;
        }

        /** @inheritdoc */
        @Override
        public void readEntity(Cursor cursor, VarSetting entity, int offset) {
            // Refreshes an existing setting, overwriting all four fields, nulls included.
            entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
            entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
            entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
            entity.setDomain(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        }

        /** @inheritdoc */
        @Override
        protected Long updateKeyAfterInsert(VarSetting entity, long rowId) {
            // Stores the new row id in the entity and returns it as the key.
            entity.setId(rowId);
            return rowId;
        }

        /** @inheritdoc */
        @Override
        public Long getKey(VarSetting entity) {
            // Null for a null entity or one not yet inserted.
            if(entity != null) {
                return entity.getId();
            } else {
                return null;
            }
        }

        /** @inheritdoc */
        @Override
        protected boolean isEntityUpdateable() {
            // Lets update() rewrite a stored setting by its _id.
            return true;
        }

    }

    /**
     * Row of FOLLOWING: an item id and a status text. No constraint links ITEM_ID to the ITEM
     * table, so a row can name an item that is not stored locally, and several rows can name the
     * same item.
     */
    public static class Following {

        private Long id;
        private Long itemId;
        private String status;

        public Following() {
        }

        public Following(Long id) {
            this.id = id;
        }

        /**
         * Argument order matches the three columns and FollowingDao.readEntity.
         */
        public Following(Long id, Long itemId, String status) {
            this.id = id;
            this.itemId = itemId;
            this.status = status;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getItemId() {
            return itemId;
        }

        public void setItemId(Long itemId) {
            this.itemId = itemId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

    public static class FollowingDao extends AbstractDao<Following, Long> {
        /**
         * Also written out literally in createTable and dropTable.
         */
        public static final String TABLENAME = "FOLLOWING";

        /**
         * Properties of entity Following.<br/>
         * Can be used for QueryBuilder and for referencing column names.
         */
        public static class Properties {
            /**
             * Ordinals 0 to 2 are cursor offsets; bind indexes are 1 to 3.
             */
            public final static Property Id = new Property(0, Long.class, "id", true, "_id");
            public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
            public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        };

        public FollowingDao(DaoConfig config) {
            super(config);
        }

        public FollowingDao(DaoConfig config, DaoSession daoSession) {
            super(config, daoSession);
        }

        /** Creates the underlying database table. */
        public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
            String constraint = ifNotExists? "IF NOT EXISTS ": "";
            // Three columns with no constraints besides the key, so ITEM_ID and STATUS may be NULL
            // or repeated.
            db.execSQL("CREATE TABLE " + constraint + "\"FOLLOWING\" (" + //
                    "\"_id\" INTEGER PRIMARY KEY," + // 0
                    "\"ITEM_ID\" INTEGER," + // 1
                    "\"STATUS\" TEXT);"); // 2
        }

        /** Drops the underlying database table. */
        public static void dropTable(SQLiteDatabase db, boolean ifExists) {
            String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOWING\"";
            // Throws when the table is missing and ifExists is false.
            db.execSQL(sql);
        }

        /** @inheritdoc */
        @Override
        protected void bindValues(SQLiteStatement stmt, Following entity) {
            // Cleared so a null itemId or status binds as NULL instead of the previous row's
            // value.
            stmt.clearBindings();

            Long id = entity.getId();
            if (id != null) {
                stmt.bindLong(1, id);
            }

            Long itemId = entity.getItemId();
            // A null itemId stays unbound and is stored as NULL.
            if (itemId != null) {
                stmt.bindLong(2, itemId);
            }

            String status = entity.getStatus();
            if (status != null) {
                stmt.bindString(3, status);
            }
        }

        /** @inheritdoc */
        @Override
        public Long readKey(Cursor cursor, int offset) {
            // NULL _id reads as a null key.
            return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        }

        /** @inheritdoc */
        @Override
        public Following readEntity(Cursor cursor, int offset) {
            // Order matches the Following constructor: id, itemId, status.
            Following entity = new Following( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // itemId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // status
            );
            return entity;
        }

        /** @inheritdoc */
        @Override
        public void readEntity(Cursor cursor, Following entity, int offset) {
            // Overwrites all three fields of an existing entity, nulls included.
            entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
            entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
            entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        }

        /** @inheritdoc */
        @Override
        protected Long updateKeyAfterInsert(Following entity, long rowId) {
            // The inserted row id becomes the entity's key.
            entity.setId(rowId);
            return rowId;
        }

        /** @inheritdoc */
        @Override
        public Long getKey(Following entity) {
            // Null for a null entity or one not yet inserted.
            if(entity != null) {
                return entity.getId();
            } else {
                return null;
            }
        }

        /** @inheritdoc */
        @Override
        protected boolean isEntityUpdateable() {
            // Lets update() rewrite a stored row by its _id.
            return true;
        }

    }

    /**
     * Only id and itemId are columns of RATINGS; the review fields live in memory only.
     */
    public static class Ratings {

        private Long id;
        private Long itemId;
        /** A review as the ratings list answers it; not stored. */
        public double rating;
        /**
         * Like rating, RatingsDao never binds or reads this field, so a loaded Ratings has rating
         * 0.0 and message and userName null.
         */
        public String message;
        public String userName;

        public Ratings() {
        }

        public Ratings(Long id) {
            this.id = id;
        }

        /**
         * Sets only the two stored fields; the review fields keep their defaults.
         */
        public Ratings(Long id, Long itemId) {
            this.id = id;
            this.itemId = itemId;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getItemId() {
            return itemId;
        }

        public void setItemId(Long itemId) {
            this.itemId = itemId;
        }

    }

    public static class RatingsDao extends AbstractDao<Ratings, Long> {
        /**
         * Also written out literally in createTable and dropTable.
         */
        public static final String TABLENAME = "RATINGS";

        /**
         * Properties of entity Ratings.<br/>
         * Can be used for QueryBuilder and for referencing column names.
         */
        public static class Properties {
            /**
             * Only two properties, so queries can filter on id and itemId alone.
             */
            public final static Property Id = new Property(0, Long.class, "id", true, "_id");
            public final static Property ItemId = new Property(1, Long.class, "itemId", false, "ITEM_ID");
        };

        public RatingsDao(DaoConfig config) {
            super(config);
        }

        public RatingsDao(DaoConfig config, DaoSession daoSession) {
            super(config, daoSession);
        }

        /** Creates the underlying database table. */
        public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
            String constraint = ifNotExists? "IF NOT EXISTS ": "";
            // Two columns; ITEM_ID has no constraint and may be NULL or repeated.
            db.execSQL("CREATE TABLE " + constraint + "\"RATINGS\" (" + //
                    "\"_id\" INTEGER PRIMARY KEY," + // 0
                    "\"ITEM_ID\" INTEGER);"); // 1
        }

        /** Drops the underlying database table. */
        public static void dropTable(SQLiteDatabase db, boolean ifExists) {
            String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RATINGS\"";
            // Throws when the table is missing and ifExists is false.
            db.execSQL(sql);
        }

        /** @inheritdoc */
        @Override
        protected void bindValues(SQLiteStatement stmt, Ratings entity) {
            // Cleared so a null itemId binds as NULL; rating, message and userName are never
            // bound.
            stmt.clearBindings();

            Long id = entity.getId();
            if (id != null) {
                stmt.bindLong(1, id);
            }

            Long itemId = entity.getItemId();
            if (itemId != null) {
                stmt.bindLong(2, itemId);
            }
        }

        /** @inheritdoc */
        @Override
        public Long readKey(Cursor cursor, int offset) {
            // NULL _id reads as a null key.
            return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        }

        /** @inheritdoc */
        @Override
        public Ratings readEntity(Cursor cursor, int offset) {
            // Builds a Ratings with only id and itemId set.
            Ratings entity = new Ratings( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // itemId
            );
            return entity;
        }

        /** @inheritdoc */
        @Override
        public void readEntity(Cursor cursor, Ratings entity, int offset) {
            // A refresh leaves rating, message and userName as they were, since they have no
            // columns.
            entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
            entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        }

        /** @inheritdoc */
        @Override
        protected Long updateKeyAfterInsert(Ratings entity, long rowId) {
            // The inserted row id becomes the entity's key.
            entity.setId(rowId);
            return rowId;
        }

        /** @inheritdoc */
        @Override
        public Long getKey(Ratings entity) {
            // Null for a null entity or one not yet inserted.
            if(entity != null) {
                return entity.getId();
            } else {
                return null;
            }
        }

        /** @inheritdoc */
        @Override
        protected boolean isEntityUpdateable() {
            // Lets update() rewrite a stored row by its _id.
            return true;
        }

    }

    /**
     * Master of DAO (schema version 1): knows all DAOs.
     */
    public static class DaoMaster extends AbstractDaoMaster {

        /** Creates underlying database table using DAOs. */
        public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
            // No table references another, so this order does not change the result. Called from
            // onCreate, it runs inside the transaction SQLiteOpenHelper opens, so a failure leaves
            // no tables behind.
            ItemDao.createTable(db, ifNotExists);
            VarSettingDao.createTable(db, ifNotExists);
            FollowingDao.createTable(db, ifNotExists);
            RatingsDao.createTable(db, ifNotExists);
        }

        /** Drops underlying database table using DAOs. */
        public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
            // With ifExists true, absent tables are skipped; all rows of the four tables are lost.
            ItemDao.dropTable(db, ifExists);
            VarSettingDao.dropTable(db, ifExists);
            FollowingDao.dropTable(db, ifExists);
            RatingsDao.dropTable(db, ifExists);
        }

        /**
         * onUpgrade stays abstract here, so each concrete helper has to decide what a version
         * change does.
         */
        public static abstract class OpenHelper extends SQLiteOpenHelper {

            public OpenHelper(Context context, String name, CursorFactory factory) {
                // SCHEMA_VERSION is the version Android compares with the one stored in the
                // database file to choose between onCreate and onUpgrade.
                super(context, name, factory, SCHEMA_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
                // Plain CREATE TABLE is enough because onCreate runs only for a database that has
                // no version yet.
                createAllTables(db, false);
            }
        }

        /** WARNING: Drops all table on Upgrade! Use only during development. */
        public static class DevOpenHelper extends OpenHelper {
            public DevOpenHelper(Context context, String name, CursorFactory factory) {
                super(context, name, factory);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
                // Tables are dropped with their data and then rebuilt empty by onCreate; nothing
                // is migrated.
                dropAllTables(db, true);
                onCreate(db);
            }
        }

        /**
         * Registering builds a DaoConfig for each DAO class in daoConfigMap. The DaoSession
         * constructor calls clone on all four entries, so each one has to be registered here.
         */
        public DaoMaster(SQLiteDatabase db) {
            super(db, SCHEMA_VERSION);
            registerDaoClass(ItemDao.class);
            registerDaoClass(VarSettingDao.class);
            registerDaoClass(FollowingDao.class);
            registerDaoClass(RatingsDao.class);
        }

        public DaoSession newSession() {
            // Session scope: loading the same key twice in one session gives back the same object
            // until the scope is cleared.
            return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
        }

        /**
         * With IdentityScopeType.None, DAOs keep no cache and every load builds a new object.
         */
        public DaoSession newSession(IdentityScopeType type) {
            return new DaoSession(db, type, daoConfigMap);
        }

    }

    /**
     * {@inheritDoc}
     *
     * @see de.greenrobot.dao.AbstractDaoSession
     */
    public static class DaoSession extends AbstractDaoSession {

        /**
         * Per-session copies of the master's configs; each carries this session's identity scope.
         */
        private final DaoConfig itemDaoConfig;
        private final DaoConfig varSettingDaoConfig;
        private final DaoConfig followingDaoConfig;
        private final DaoConfig ratingsDaoConfig;

        private final ItemDao itemDao;
        private final VarSettingDao varSettingDao;
        private final FollowingDao followingDao;
        private final RatingsDao ratingsDao;

        public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                daoConfigMap) {
            super(db);

            // Cloning gives this session its own config, so initIdentityScope changes neither the
            // master's map nor other sessions; the clone must come before initIdentityScope.
            itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
            itemDaoConfig.initIdentityScope(type);

            varSettingDaoConfig = daoConfigMap.get(VarSettingDao.class).clone();
            varSettingDaoConfig.initIdentityScope(type);

            followingDaoConfig = daoConfigMap.get(FollowingDao.class).clone();
            followingDaoConfig.initIdentityScope(type);

            ratingsDaoConfig = daoConfigMap.get(RatingsDao.class).clone();
            ratingsDaoConfig.initIdentityScope(type);

            // DAOs are built after their configs hold the scope, since each DAO takes its identity
            // scope from the config it receives.
            itemDao = new ItemDao(itemDaoConfig, this);
            varSettingDao = new VarSettingDao(varSettingDaoConfig, this);
            followingDao = new FollowingDao(followingDaoConfig, this);
            ratingsDao = new RatingsDao(ratingsDaoConfig, this);

            // Registering by entity class lets the session's generic insert, update, load and
            // delete calls find the DAO for an entity.
            registerDao(Item.class, itemDao);
            registerDao(VarSetting.class, varSettingDao);
            registerDao(Following.class, followingDao);
            registerDao(Ratings.class, ratingsDao);
        }

        public void clear() {
            // Forgets the cached entities of all four tables, so later loads read the database
            // again; objects already handed out are not changed.
            itemDaoConfig.getIdentityScope().clear();
            varSettingDaoConfig.getIdentityScope().clear();
            followingDaoConfig.getIdentityScope().clear();
            ratingsDaoConfig.getIdentityScope().clear();
        }

        /**
         * The same DAO instance is returned on every call for the life of the session.
         */
        public ItemDao getItemDao() {
            return itemDao;
        }

        public VarSettingDao getVarSettingDao() {
            return varSettingDao;
        }

        public FollowingDao getFollowingDao() {
            return followingDao;
        }

        public RatingsDao getRatingsDao() {
            return ratingsDao;
        }

    }

}
