// Stand-in for LiteOrm's key assignment kinds (com.litesuits.orm.db.enums.AssignType).
package com.litesuits.orm.db.enums;

/**
 * Only AUTO_INCREMENT is defined here. LiteOrm also has BY_MYSELF, for keys the caller sets.
 */
public enum AssignType {
    AUTO_INCREMENT
}
