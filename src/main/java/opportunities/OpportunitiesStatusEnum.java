/*
 * The opportunity statuses a user can send, each holding the exact string the server receives as
 * am_status.
 */
package opportunities;

public enum OpportunitiesStatusEnum {
    PENDING("Pending"),DECLINED("Declined");
    String status;

    OpportunitiesStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
