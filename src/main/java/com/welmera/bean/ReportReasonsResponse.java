/*
 * Plain holder of a reason's id, label and tick state, set by the constructor and open to change
 * afterwards.
 */
package com.welmera.bean;

/**
 * One abuse reason offered when reporting. isChecked is the row's selection state, changed in
 * place by the adapter.
 */
public class ReportReasonsResponse {
    public String id;
    public String name;
    public boolean isChecked;

    public ReportReasonsResponse(String id, String name, boolean isChecked) {
        this.id = id;
        this.name = name;
        this.isChecked = isChecked;
    }
}
