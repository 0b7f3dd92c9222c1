/*
 * The player that script error reports are tagged with: the server (zone) id as sid and the role
 * id as pid. ReportManager starts with ("0", "0") until the game enters a zone.
 */
package model;

public class PlayerModel {
    private final String sid;
    private final String pid;

    public PlayerModel(String sid, String pid) {
        this.sid = sid;
        this.pid = pid;
    }

    public String getSid() {
        return sid;
    }

    public String getPid() {
        return pid;
    }
}
