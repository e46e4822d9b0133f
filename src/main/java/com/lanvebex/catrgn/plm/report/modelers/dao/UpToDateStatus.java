/*
 * Result type of ReportDAO.getUpToDateStatus; it declares no fields.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

public class UpToDateStatus {

}
