/*
 * Root of the bean types: Serializable, with an integer primary key in column db_id that the
 * LiteOrm annotations auto-increment.
 */
package cc.xiaoxi.voicereader.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

public abstract class BaseBean<T> implements Serializable {
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("db_id")
    public int db_id;
}
