/*
 * The steps of the words framework.
 */
package kd.bos.inte.service.tc.frm.common.enums;

public enum MatchStateEnum {
    EXTRACT, BUILD, APPLY
}
