package fendato.report.internal;
public class TableTarget {
}
