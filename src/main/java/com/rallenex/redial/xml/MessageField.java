/*
 * Element names inside a <Message> that MessageElementHandler recognises; they must match the tag
 * text exactly.
 */
package com.rallenex.redial.xml;

enum MessageField {
    Message,
    messagetype,
    chuseridfrom,
    chuserid,
    chText,
    chTimestamp,
    chSide,
    chisread,
    chdbid
}
