/*
 * Element names of a server-client command, all lower case. ServerClientHandler lower-cases each
 * tag before matching, so the case of the tag does not matter.
 */
package com.rallenex.redial.xml;

enum ServerClientField {

    serverclientcommand,
    scuserid,
    sccommand,
    ctgroups,
    ctgroup,
    ctgroupname,
    acdgroups,
    acdgroup,
    floatingextnumber,
    acdgroupname,
    scpara1,
    scpara2,
    groupkind,
    id,
    loggedin,
    groupnumber

}
