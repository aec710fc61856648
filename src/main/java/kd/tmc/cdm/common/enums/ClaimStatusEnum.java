package kd.tmc.cdm.common.enums;

/**
 * 认领通知单的认领状态 (cas_claimcenterbill.claimstatus)
 */
public enum ClaimStatusEnum {
    UNCLAIM("0", "待认领"),
    PARTCLAIM("1", "部分认领"),
    CLAIMED("2", "已认领");

    private final String code;
    private final String name;

    ClaimStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The display name of the status with this code, null for an unknown code. */
    public static String getName(String code) {
        for (ClaimStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status.name;
            }
        }
        return null;
    }
}
