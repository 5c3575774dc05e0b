package fendato.util;

import java.io.Serializable;

/**
 * Graph represent a graph structure (node and edges).
 *
 */
public class Graph implements Serializable {
    /**
     * Create a Graph.
     * @param weighted true if edges are weighted.
     */
    public Graph(boolean weighted) {
        // nodes, edges and weights are parallel arrays: index i of each refers to the same node,
        // and weights[i][j] belongs to edges[i][j].
        this.weighted = weighted;
        nodes = new Object[0];
        edges = new int[0][0];

        if(weighted) {
            weights = new double[0][0];
        }
    }

    /**
     * Add a node.
     */
    public void addNode(Object node) {
        // Every add grows each array by one copy, so building n nodes costs O(n squared); addNode
        // does not check for duplicates.
        nodes = appendObject(nodes, node);
        edges = appendIntArray(edges, new int[0]);

        if(weighted) {
            weights = appendDoubleArray(weights, new double[0]);
        }
    }

    /**
     * Add an edge. Equivalent to addEdge(v1, v2, 1, true).
     * @param v1 the source node object.
     * @param v2 the target node object.
     */
    public void addEdge(Object v1, Object v2) {
        addEdge(v1, v2, 1, true);
    }

    /**
     * Add an edge. Equivalent to addEdge(v1, v2, 1, directed).
     * @param v1 the source node object.
     * @param v2 the target node object.
     */
    public void addEdge(Object v1, Object v2, boolean directed) {
        addEdge(v1, v2, 1, directed);
    }

    /**
     * Add a weighted edge. Equivalent to addEdge(v1, v2, weight, true).
     * @param v1 the source node object.
     * @param v2 the target node object.
     */
    public void addEdge(Object v1, Object v2, double weight) {
        addEdge(v1, v2, weight, true);
    }

    /**
     * Add a weighted edge, in both directions if not directed.
     * @param v1 the source node object.
     * @param v2 the target node object.
     */
    public void addEdge(Object v1, Object v2, double weight, boolean directed) {
        // Endpoints not yet in the graph are added on demand, so an edge can be the first mention
        // of a node.
        int i1 = indexOf(v1);
        int i2 = indexOf(v2);

        if(i1 < 0) {
            addNode(v1);
            i1 = nodes.length - 1;
        }

        if(i2 < 0) {
            addNode(v2);
            i2 = nodes.length - 1;
        }

        // source --> target edge.
        edges[i1] = appendInt(edges[i1], i2);

        if(weighted) {
            weights[i1] = appendDouble(weights[i1], weight);
        }

        // An undirected edge is stored as two directed entries; a self loop with directed false
        // records the node twice in its own list.
        if(!directed) {
            // target --> source edge.
            edges[i2] = appendInt(edges[i2], i1);

            if(weighted) {
                weights[i2] = appendDouble(weights[i2], weight);
            }
        }
    }

    /**
     * Do a breadth first search from source node to target node.
     * @param v1 the source node.
     * @param v2 the target node.
     * @return a path of Object objects. If there is no path, return null.
     */
    public Object[] breadthFirstSearch(Object v1, Object v2) {
        int i1 = indexOf(v1);
        int i2 = indexOf(v2);

        if(i1 < 0 || i2 < 0) {
            return null;
        }

        // A search from a node to itself returns a single-node path without looking for cycles.
        if(i1 == i2) {
            return new Object[] { v1 };
        }

        boolean[] visited = new boolean[nodes.length]; // visited flags
        int[] state = new int[nodes.length]; // previous node.

        // initialize flags
        for(int i = 0; i < nodes.length; i++) {
            visited[i] = false;
            state[i] = -1;
        }

        Queue queue = new Queue();
        visited[i1] = true;
        queue.enqueue(new Integer(i1)); // enqueue source node.

        L1:
        while(!queue.isEmpty()) {
            int k = ((Integer) queue.dequeue()).intValue();
            int[] targets = edges[k];
    
            // enqueue the vertices reachable from node k.
            for(int i = 0; i < targets.length; i++) {
                // Nodes are marked when queued, not when dequeued, so each is queued at most once
                // and state keeps the first, shortest predecessor.
                if(!visited[targets[i]]) {
                    visited[targets[i]] = true;
                    state[targets[i]] = k;

                    // this target node we are looking for.
                    if(targets[i] == i2) {
                        // Stops as soon as the target is discovered; its predecessor is already
                        // recorded in state.
                        break L1;
                    }

                    queue.enqueue(new Integer(targets[i]));
                }
            }
        }

        // there is no path to target??
        if(state[i2] < 0) {
            return null;
        }

        // there may be loops in graph!!! search only the number
        // of nodes to limit inifinite loop.
        int[] path = new int[nodes.length]; // path backward
        int p = 0;
        path[p++] = i2; // start from target node. no infinite loops

        // Walks state back from the target; a path has at most nodes.length entries, which bounds
        // the walk.
        for(int i = 0; i < nodes.length; i++) {
            path[p] = state[path[p - 1]]; // previous node.

            if(path[p] == i1) { //reach source node
                break;
            }

            p++;
        }

        // p is the index of the source in path, so the result has p+1 nodes; reading path
        // backwards gives source-to-target order. Example: path {3,5,0} with source 0 gives res
        // {0,5,3}.
        Object[] res = new Object[p + 1];
        int idx = p;

        for(int i = 0; i < res.length; i++) {
            res[i] = nodes[path[idx]];
            idx--;
        }

        return res;
    }

    /**
     * Get the index of a node.
     */
    private int indexOf(Object v1) {
        // Uses equals, so equal but distinct objects count as the same node; a null node stored
        // here would throw.
        for(int i = 0; i < nodes.length; i++) {
            if(nodes[i].equals(v1)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Append a Object to an object array.
     */
    private Object[] appendObject(Object[] arr, Object o) {
        Object[] newarr = new Object[arr.length + 1];
        System.arraycopy(arr, 0, newarr, 0, arr.length);
        newarr[arr.length] = o;
        return newarr;
    }

    /**
     * Append an integer to an integer array.
     */
    private int[] appendInt(int[] arr, int val) {
        int[] newarr = new int[arr.length + 1];
        System.arraycopy(arr, 0, newarr, 0, arr.length);
        newarr[arr.length] = val;
        return newarr;
    }

    /**
     * Append an integer array.
     */
    private int[][] appendIntArray(int[][] arr, int[] newarr) {
        int[][] igmark = new int[arr.length + 1][];
        System.arraycopy(arr, 0, igmark, 0, arr.length);
        igmark[arr.length] = newarr;
        return igmark;
    }

    /**
     * Append an double to an double array.
     */
    private double[] appendDouble(double[] arr, double val) {
        double[] newarr = new double[arr.length + 1];
        System.arraycopy(arr, 0, newarr, 0, arr.length);
        newarr[arr.length] = val;
        return newarr;
    }

    /**
     * Append a double array.
     */
    private double[][] appendDoubleArray(double[][] arr, double[] newarr) {
        double[][] igmark = new double[arr.length + 1][];
        System.arraycopy(arr, 0, igmark, 0, arr.length);
        igmark[arr.length] = newarr;
        return igmark;
    }

    private Object[] nodes;
    private int[][] edges;
    private double[][] weights;
    private boolean weighted;
}
