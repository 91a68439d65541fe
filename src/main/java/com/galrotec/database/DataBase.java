/*
 * Opens the single app-wide SQLite database named rssreader at schema version 1. On first creation
 * it builds seven tables and seeds feed groups and sources. getInstance lazily builds one helper
 * whose constructor opens the writable connection at once, so onCreate or onUpgrade has already
 * run before any caller reads db. BaseDAO subclasses share that connection through the public db
 * field. Every table pairs an autoincrement uid primary key with a separate application id column
 * and the same five generic note columns.
 */
package com.galrotec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {
    /**
     * Static, so one helper serves the whole process; it is built from the context passed on the
     * first getInstance call only.
     */
    private static DataBase instance;
    /**
     * Set once by the constructor to the writable connection; BaseDAO reads this field directly.
     */
    public SQLiteDatabase db =null;

    /**
     * Private, so instances come only from getInstance.
     */
    private DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
        // Opening here creates or upgrades the file synchronously on the calling thread, running
        // onCreate with all seed inserts on the very first launch.
        if (db == null) db = getWritableDatabase();
    }
    
    
    /**
     * The first call builds the helper with the name rssreader, no cursor factory and version 1,
     * and later calls return that same instance and ignore their context argument. The check and
     * the assignment are not synchronized. Raising the version number passed here is what makes
     * onUpgrade run on an existing file.
     */
    protected static DataBase getInstance(Context context) {
        if (instance == null) {
            instance = new DataBase(context, "rssreader", null, 1);
        }
        return instance;
    }
    /**
     * Runs only when the database file has no schema yet, and again from onUpgrade; it creates all
     * tables and then seeds them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Groups table: uid is the storage key, while id is the application's group number, which
        // the seeded rss_source rows repeat in their group_id column; in the seed rows note5 is
        // the only other column filled besides title.
        db.execSQL("CREATE TABLE IF NOT EXISTS rss_group ("
                +"uid INTEGER  PRIMARY KEY AUTOINCREMENT, "
                + "id int, title char(200), desp char(1000), icon_url char(200), icon_image blob, "
                + "note1 char(1), note2 char(200), note3 char(200), note4 char(200), note5 int"
                + ")");
        
        // Feed sources, linked to a group through group_id. Besides the seven columns the seed
        // inserts fill, it holds headline, unread-count, pv_count, submit_million_time and maxid
        // columns. No defaults are declared for them, so they start as NULL on every seeded row.
        db.execSQL("CREATE TABLE IF NOT EXISTS rss_source("
                + "uid INTEGER  PRIMARY KEY AUTOINCREMENT, "
                + "id int, group_id int, title char(200), url char(200), desp char(1000), icon_url char(200), "
                + "icon_image blob, check_flag char(1), headline_name char(200), headline_desp char(1000), "
                +"headline_icon_url char(200), headline_icon_image blob, new_unread_count int, "
                + "local_unread_count int, pv_count int, submit_million_time int, "
                +"maxid int, "
                +"note1 char(1), note2 char(200), note3 char(200), note4 char(200), note5 int"
                + ")");
        
        // Per-item summaries tied to a source by source_id, with optional picture bytes in
        // pic_data and a one-character unread_flag; nothing seeds this table, so it starts empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS resource_summary ("
                +"uid INTEGER  PRIMARY KEY AUTOINCREMENT, id int, source_id int, title char(200), desp char(1000), url char(200), pic_url char(200), pic_data blob, last_pub_time char(200), unread_flag char(1), "
                + "note1 char(1), note2 char(200), note3 char(200), note4 char(200), note5 int"
                + ")");
        
        // Holds the same text columns as resource_summary without picture bytes or an unread flag,
        // adding add_million_time; it also starts empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS rss_favorite ("
                +"uid INTEGER  PRIMARY KEY AUTOINCREMENT, "
                + "id int, source_id int, title char(200), desp char(1000), url char(200), pic_url char(200), last_pub_time char(200), add_million_time int, "
                + "note1 char(1), note2 char(200), note3 char(200), note4 char(200), note5 int"
                + ")");
        
        // Picture blobs stored under an id alone, with no source link; it starts empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS rss_pictures ("
               +"uid INTEGER  PRIMARY KEY AUTOINCREMENT, "
               + "id int, pic_data blob, "
               + "note1 char(1), note2 char(200), note3 char(200), note4 char(200), note5 int"
               + ")");
        
        // Stores full HTML per item in a TEXT column next to source_id and a one-character
        // offline_flag; it starts empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS rss_mainbody ("
                +"uid INTEGER  PRIMARY KEY AUTOINCREMENT, "
                + "id int, source_id int, html_data TEXT, offline_flag char(1), "
                + "note1 char(1), note2 char(200), note3 char(200), note4 char(200), note5 int"
                + ")");
        
        // Holds an integer offline_flag per id; nothing seeds it, so it starts empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS rss_setting ("
                +"uid INTEGER  PRIMARY KEY AUTOINCREMENT, "
                + "id int, offline_flag int, "
                + "note1 char(1), note2 char(200), note3 char(200), note4 char(200), note5 int"
                + ")");
        // Seeding sits inside onCreate, so it runs on first creation and again after every
        // onUpgrade, but not on a normal open of an existing file. The create statements use IF
        // NOT EXISTS, yet these inserts run unconditionally once they finish.
        insertDefaultData(db);
    }
    
    /**
     * Writes 10 group rows and 62 source rows with literal SQL. Each source names its group
     * through group_id and every source gets check_flag '0'. Columns a statement leaves out stay
     * NULL, and uid values follow insert order through AUTOINCREMENT. Source ids are unique across
     * the seed set but not contiguous.
     */
    private void insertDefaultData(SQLiteDatabase db) {
        // Group ids step by 100 from 100 to 1200, with 700 and 1000 absent. Each group gets a
        // different note5 between 89 and 99, and the numbers do not follow id order: group 600
        // gets 95, for example, while group 500 gets 89.
        db.execSQL("insert into rss_group (id, title, note5) values (100, '新闻', 99)");
        db.execSQL("insert into rss_group (id, title, note5) values (200, '财经', 98)");
        db.execSQL("insert into rss_group (id, title, note5) values (300, '科技', 97)");
        db.execSQL("insert into rss_group (id, title, note5) values (400, '星座', 93)");
        db.execSQL("insert into rss_group (id, title, note5) values (500, '博客', 89)");
        db.execSQL("insert into rss_group (id, title, note5) values (600, '娱乐', 95)");
        db.execSQL("insert into rss_group (id, title, note5) values (800, '汽车', 92)");
        db.execSQL("insert into rss_group (id, title, note5) values (900, '时尚', 91)");
        db.execSQL("insert into rss_group (id, title, note5) values (1100, '体育', 96)");
        db.execSQL("insert into rss_group (id, title, note5) values (1200, '游戏', 94)");

        //新闻
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (100,3,'腾讯国内新闻','http://news.qq.com/newsgn/rss_newsgn.xml','http://www.qq.com/favicon.ico',20, '0')");
        // Group 100 has four sources, with ids 3, 4, 5 and 61, and all four get note5 20.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (100,4,'腾讯社会新闻','http://news.qq.com/newssh/rss_newssh.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (100,5,'腾讯国际新闻','http://news.qq.com/newsgj/rss_newswj.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (100,61,'每日小抄','http://feed.meirixiaochao.com/','',20, '0')");

        //财经
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,2,'股市聚焦','http://rss.cnfol.com/1455.xml','http://images.cnfol.com/global/html_logo.gif',94, '0')");
        // Group 200 has nine sources. Unlike most groups, each one gets its own note5 from 90 to
        // 98 instead of 20: id 7 gets 98, for example, and id 66 gets 90.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,7,'腾讯国内财经','http://finance.qq.com/financenews/domestic/rss_domestic.xml','http://www.qq.com/favicon.ico',98, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,9,'腾讯理财','http://finance.qq.com/money/rss_money.xml','http://www.qq.com/favicon.ico',95, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,10,'腾讯国际财经','http://finance.qq.com/financenews/international/rss_international.xml','http://www.qq.com/favicon.ico',97, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,11,'腾讯财经评论','http://finance.qq.com/tianxiaping/rss_tianxiaping.xml','http://www.qq.com/favicon.ico',96, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,63,'每日经济新闻-头版头条','http://www.nbd.com.cn/rss/index/toubantoutiao.xml','http://www.nbd.com.cn/favicon.ico',92, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,66,'叶荣添','http://blog.sina.com.cn/rss/1364334665.xml','http://blog.sina.com.cn/favicon.ico',90, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,67,'张五常作品','http://blog.163.com/s_cheung/rss/','http://blog.163.com/favicon.ico',91, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (200,68,'中国经营报','http://blog.sina.com.cn/rss/chinabusiness.xml','http://blog.sina.com.cn/favicon.ico',93, '0')");

        //科技
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,0,'cnBeta','http://www.cnbeta.com/backend.php','http://www.cnbeta.com/favicon.ico',98, '0')");
        // Group 300 has thirteen sources, and source id 0 is used as an ordinary id in this group.
        // Only ids 0 and 12 get a note5 above 20, namely 98 and 99. Insert order does not follow
        // id order here: id 30 goes in before id 29.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,12,'腾讯-IT业界','http://tech.qq.com/it/itnews/itrss.xml','http://www.qq.com/favicon.ico',99, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,30,'Apple4us','http://feed.feedsky.com/apple4us','http://apple4.us/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,29,'瘾科技','http://cn.engadget.com/rss.xml','http://cn.engadget.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,31,'威锋网新闻','http://news.weiphone.com/rss.xml','http://www.weiphone.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,41,'月光博客','http://feed.williamlong.info/','http://www.williamlong.info/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,42,'PChome电脑之家-手机','http://article.pchome.net/rss/6.xml','http://article.pchome.net/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,43,'云科技','http://www.yunkeji.com/?feed=rss2','',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,46,'DoNews.com - IT 社区 & 媒体平台','http://www.donews.com/rss.php','http://www.donews.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,69,'科技宅','http://blog.sina.com.cn/rss/techxiaoa.xml','http://blog.sina.com.cn/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,70,'窝窝博客：推荐互联网深度文章','http://www.mywowo.com/blog/feed.asp','http://blog.mywowo.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,71,'科学松鼠会','http://songshuhui.net/feed','http://songshuhui.net/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (300,72,'烧荒网','http://feed.moorburn.com/','http://www.moorburn.com/favicon.ico',20, '0')");

        //星座
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (400,47,'豆瓣:星座奇缘小组的讨论','http://feed.feedsky.com/douban_capricorn','http://www.douban.com/favicon.ico',20, '0')");
        // Group 400 has three sources, with ids 47, 48 and 73, and all three get note5 20.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (400,48,'水木社区 Astrology/星座 文摘区','http://www.newsmth.net/rss.php?gAstrology','',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (400,73,'女巫店','http://nownow.blogbus.com/index.rdf','http://nownow.blogbus.com/favicon.ico',20, '0')");

        //博客
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,44,'徐小明','http://blog.sina.com.cn/rss/1300871220.xml','http://blog.sina.com.cn/favicon.ico',95, '0')");
        // Group 500 has eleven sources. Ids 44, 49, 50, 51 and 52 get note5 95, 98, 99, 97 and 96,
        // and the other six, ids 45 and 74 to 78, get 20.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,45,'封起De日子','http://blog.sina.com.cn/rss/1245296155.xml','http://blog.sina.com.cn/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,49,'韩寒','http://blog.sina.com.cn/rss/1191258123.xml','http://blog.sina.com.cn/favicon.ico',98, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,50,'老徐-徐静蕾','http://blog.sina.com.cn/rss/1190363061.xml','http://blog.sina.com.cn/favicon.ico',99, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,51,'郭敬明','http://blog.sina.com.cn/rss/1188552450.xml','http://blog.sina.com.cn/favicon.ico',97, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,52,'吴小莉','http://blog.sina.com.cn/rss/1189691921.xml','http://blog.sina.com.cn/favicon.ico',96, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,74,'东西','http://feed.feedsky.com/dongxinet','',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,75,'南桥的博客','http://berlinfang.blog.163.com/rss/','http://berlinfang.blog.163.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,76,'不许联想','http://www.wangxiaofeng.net/?feed=rss2','',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,77,'王祖哲：美学或称艺术哲学','http://blog.sina.com.cn/rss/wangzuzhe.xml','http://blog.sina.com.cn/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (500,78,'南风窗杂志的BLOG','http://blog.sina.com.cn/rss/nanfengchuang1985.xml','http://blog.sina.com.cn/favicon.ico',20, '0')");

        //娱乐
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (600,33,'豆瓣影评','http://movie.douban.com/feed/review/movie','http://movie.douban.com/favicon.ico',20, '0')");
        // Group 600 has five sources, with ids 33, 34, 59, 53 and 80, all with note5 20; again id
        // order and insert order differ.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (600,34,'精彩影评-Mtime时光网','http://feed.mtime.com/comment.rss','http://www.mtime.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (600,59,'豆瓣最受欢迎的书评','http://book.douban.com/feed/review/book','http://book.douban.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (600,53,'笑话幽默百分百','http://feed.xiaohuayoumo.com/','http://www.xiaohuayoumo.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (600,80,'糗事百科','http://feed.feedsky.com/qiushi','',20, '0')");
        

        //汽车
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (800,16,'腾讯汽车行情','http://auto.qq.com/gouche/hangqing09/rss.xml','http://www.qq.com/favicon.ico',20, '0')");
        // Group 800 has two sources, ids 16 and 54, both with note5 20.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (800,54,'新浪汽车-焦点新闻','http://rss.sina.com.cn/news/allnews/auto.xml','http://www.sina.com.cn/favicon.ico',20, '0')");

        //时尚
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (900,17,'腾讯奢华前沿','http://luxury.qq.com/staff/rss_staff.xml','http://www.qq.com/favicon.ico',20, '0')");
        // Group 900 has five sources, with ids 17, 18, 57, 58 and 81, all with note5 20.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (900,18,'腾讯优品人生','http://luxury.qq.com/pinwei/rss_pinwei.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (900,57,'中国时尚街拍网','http://feed.streetchic.cn/','http://www.streetchic.cn/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (900,58,'美女模特','http://feed.feedsky.com/Showhotgirl','http://www.showhotgirl.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (900,81,'MISS F Magazine','http://feedsky.blogbus.com/missfaye_blogbus_com', 'http://missfaye.blogbus.com/favicon.ico',20, '0')");

        //体育
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1100,19,'腾讯综合体育','http://sports.qq.com/others/rss_others.xml','http://www.qq.com/favicon.ico',20, '0')");
        // Group 1100 has eight sources with consecutive ids 19 to 26, all with note5 20.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1100,20,'腾讯NBA热点新闻','http://sports.qq.com/basket/nba/nbarep/rss_nbarep.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1100,21,'腾讯国际足球','http://sports.qq.com/isocce/rss_isocce.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1100,22,'腾讯八卦绯闻_体育要闻','http://sports.qq.com/photo/lace/rss_tp2.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1100,23,'腾讯网球','http://sports.qq.com/tennis/rss_tennis.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1100,24,'腾讯英超联赛','http://sports.qq.com/isocce/yingc/rss_pl.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1100,25,'腾讯意甲联赛','http://sports.qq.com/isocce/yijia/rss_sereasa.xml','http://www.qq.com/favicon.ico',20, '0')");
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1100,26,'腾讯西甲联赛','http://sports.qq.com/isocce/xijia/rss_laliga.xml','http://www.qq.com/favicon.ico',20, '0')");

        //游戏
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1200,91,'腾讯手机游戏','http://games.qq.com/mobile/rss_mobile.xml','http://www.qq.com/favicon.ico',98, '0')");
        // Group 1200 has two sources: id 91 gets note5 98 and id 92 gets 20.
        db.execSQL("insert into rss_source (group_id,id,title,url,icon_url,note5,check_flag) values (1200,92,'腾讯网络游戏','http://games.qq.com/ntgame/rss_ntgame.xml','http://www.qq.com/favicon.ico',20, '0')");
    }

    /**
     * Runs when the stored version is lower than the one passed to the constructor. Every such
     * upgrade drops all seven tables and rebuilds them, so all stored rows, including rows added
     * after install, are replaced by the seed set. No table declares foreign keys, so the drop
     * order has no effect.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS rss_group");
        db.execSQL("DROP TABLE IF EXISTS rss_source");
        db.execSQL("DROP TABLE IF EXISTS resource_summary");
        db.execSQL("DROP TABLE IF EXISTS rss_favorite");
        db.execSQL("DROP TABLE IF EXISTS rss_pictures");
        db.execSQL("DROP TABLE IF EXISTS rss_mainbody");
        db.execSQL("DROP TABLE IF EXISTS rss_setting");
        // Rebuilding through onCreate reuses the same table definitions and seed inserts, so after
        // an upgrade the contents match a fresh install.
        onCreate(db);
    }
}
