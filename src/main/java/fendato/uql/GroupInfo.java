package fendato.uql;

/**
 * GroupInfo marks a binding that groups the rows of a query result by
 * some of its columns, such as the group attribute of a report binding.
 */
public interface GroupInfo {
}
