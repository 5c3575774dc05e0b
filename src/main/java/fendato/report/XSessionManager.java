package fendato.report;
public class XSessionManager {
}
