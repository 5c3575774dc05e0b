package fendato.report.internal;
public class ReportGenerator {
}
