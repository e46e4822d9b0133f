/*
 * Orders the child entities of a parent into one linear sequence built from time constraints
 * stored under that parent. Either public method turns the child PLM ids into Node objects keyed
 * by a bracketed id string, fetches a map from source physical ids to target physical ids,
 * converts both sides to PLM ids and links the matching nodes into a directed graph. The graph is
 * cut into Segments at branches and joins, and the segments are merged and joined pass by pass;
 * the final order puts standalone nodes first, then the segments in comparator order. The steps
 * must run in that order because each reads fields the previous one filled, and a false from any
 * step ends the call. These fields hold the state of a single call, so one instance must not run
 * two calls at the same time.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.plm.services.DELWKIRGNIndexQueryServicesExpand;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds the graph state for one sequencing run. The two public methods fetch different constraint
 * maps but then drive the same private steps in order: input list, connection map, network model,
 * output list.
 */
public final class Sequencer
{
    //
    // statics
    //
    private static final XLogger _log = XLoggerFactory.getXLogger(Sequencer.class);

    //
    // members
    //
    private Context _Context = null;
    /**
     * Maps each child's key to its Node. The key is Arrays.toString of a one-element array, so a
     * PLM id X becomes "[X]". _ProcessConnectionMap builds its keys the same way, so the two
     * formats must stay identical for links to be found.
     */
    private Map<String, Node> _map_PathId_Node = null;
    /**
     * Holds every node created from the input set, in the set's iteration order;
     * _FindStartAndEndNodes reads from this list to sort nodes into the start, end and standalone
     * lists.
     */
    private List<Node> _list_NodesToSequence = null;
    /**
     * Rebuilt by _BuildLinearSequence and read by _UpdateOutputList, whose size check against the
     * input set decides whether the caller's set is rewritten.
     */
    private List<Node>       _list_NodesInSequence = null;      // sequence that we are computing - synced with 'plm sequence'
    /**
     * Filled by _FindStartAndEndNodes; these are the roots from which _CreateLinearSegments starts
     * its walks.
     */
    private List<Node>       _list_NodesStart      = null;      // nodes with prev == null
    private List<Node>       _list_NodesEnd        = null;      // nodes with next == null
    private List<Node>       _list_NodesStandalone = null;      // nodes with no connection(s) at all - will be placed at the front of the sequence

    //--------------------------------------------------------------------------------------------------
    // c'tor
    //--------------------------------------------------------------------------------------------------
    public Sequencer(Context vContext)
    {
        // The context is passed to every Node and to the lookup services; a null context makes
        // both public methods return false immediately.
        _Context = vContext;
    }

    //--------------------------------------------------------------------------------------------------
    public boolean SequenceChildrenEntitiesByProductFlow(PLMxReferenceEntity vParent_ReferenceEntity,
                                                            Set<String> vSet_PLMId_Children,
                                                            List<String> voList_LinearSegments)
    {
        // Returns true only when all four steps succeed: the set becomes nodes, every entry of the
        // map from GetSubSysTimeConstraintMap links two children, the graph reduces to a sequence,
        // and that sequence covers each child. vSet_PLMId_Children is both input and output and is
        // reordered in place, so its order holds only if the caller passed an ordered set such as
        // LinkedHashSet. voList_LinearSegments, when not null, receives one string per segment.
        boolean bResult = false;

        // A null context, parent or child set, or an empty set returns false without touching any
        // field.
        if (_Context == null || vParent_ReferenceEntity == null
                             || vSet_PLMId_Children == null || vSet_PLMId_Children.isEmpty())
        {
            return bResult;
        }

        try
        {
            int nChildren = 0;
            if ((nChildren = vSet_PLMId_Children.size()) > 0)
            {
                // _ProcessInputList must run first, because it rebuilds the node map that
                // _ProcessConnectionMap looks ids up in.
                if (_ProcessInputList(vSet_PLMId_Children))
                {
                    String sParentRefPlmId = vParent_ReferenceEntity.getPLMIdentifier();
                    // The constraint service is queried by physical id, so the parent's PLM
                    // identifier is reduced to its physical id first.
                    String sParentRefPID   = PLMIDAnalyser.getPhysicalID(sParentRefPlmId);

                    _log.debug("[SequenceChildrenEntitiesByPrecedenceConstraint::sParentRefPlmId " + sParentRefPlmId);
                    _log.debug("[SequenceChildrenEntitiesByPrecedenceConstraint::sParentRefPID " + sParentRefPID);

                    // The returned map goes from a source physical id to the physical ids linked
                    // after it. A null or empty map makes _ProcessConnectionMap fail, so children
                    // with no constraints at all are not reordered.
                    Map<String, List<String>> pMap_TC = DELWKIRGNIndexQueryServicesExpand.GetSubSysTimeConstraintMap(sParentRefPID, _Context);
                    if (_ProcessConnectionMap(pMap_TC))
                    {
                        if (_ProcessNetworkModel(voList_LinearSegments))
                        {
                            // The caller's set is rewritten only after the network model has
                            // succeeded.
                            bResult = _UpdateOutputList(vSet_PLMId_Children);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception from the services or the steps ends the call with false; fields
            // already filled are left as they are.
            bResult = false;
            _log.debug(ex.toString());
        }

        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    public boolean SequenceChildrenEntitiesByPrecedenceConstraint(PLMxReferenceEntity vParent_ReferenceEntity,
                                                                    Set<String> vSet_PLMId_Children,
                                                                    List<String> voList_LinearSegments)
    {
        // Runs the same steps as SequenceChildrenEntitiesByProductFlow, but takes the constraint
        // map from GetChildTimeConstraintMap and logs the outcome of the network step. The result
        // and the in-place reordering of vSet_PLMId_Children follow the same rules.
        boolean bResult = false;

        if (_Context == null || vParent_ReferenceEntity == null
            || vSet_PLMId_Children == null || vSet_PLMId_Children.isEmpty())
        {
            return bResult;
        }

        try
        {
            int nChildren = 0;
            if ((nChildren = vSet_PLMId_Children.size()) > 0)
            {
                if (_ProcessInputList(vSet_PLMId_Children))
                {
                    String sParentRefPlmId = vParent_ReferenceEntity.getPLMIdentifier();
                    String sParentRefPID   = PLMIDAnalyser.getPhysicalID(sParentRefPlmId);

                    _log.debug("[SequenceChildrenEntitiesByPrecedenceConstraint::sParentRefPlmId " + sParentRefPlmId);
                    _log.debug("[SequenceChildrenEntitiesByPrecedenceConstraint::sParentRefPID " + sParentRefPID);

                    // Only this lookup differs from the product-flow variant. The map has the same
                    // shape: each source physical id maps to the physical ids linked after it.
                    Map<String, List<String>> pMap_TC = DELWKIRGNIndexQueryServicesExpand.GetChildTimeConstraintMap(sParentRefPID, _Context);
                    if (_ProcessConnectionMap(pMap_TC))
                    {
                        _log.debug("_ProcessNetworkModel");
                        if (_ProcessNetworkModel(voList_LinearSegments))
                        {
                            _log.debug("_ProcessNetworkModel succeeded");
                            bResult = _UpdateOutputList(vSet_PLMId_Children);
                        }
                        else
                        {
                            // A false here means the graph could not be reduced. This happens, for
                            // instance, when every node has both a predecessor and a successor, as
                            // in two children linked to each other in both directions; the
                            // caller's set is left as it was.
                            _log.debug("_ProcessNetworkModel FAILED");
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            bResult = false;
            _log.debug(ex.toString());
        }

        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _ProcessInputList(Set<String> vSet_PLMIds)
    {
        // Builds one Node per non-empty id. It succeeds only when both the node list and the map
        // hold exactly as many entries as the set has elements, so a single null or empty id makes
        // the whole call fail. Each call discards the nodes and map of the previous call.
        boolean bResult = false;
        String sInstPathId = null;

        if (vSet_PLMIds != null)
        {
            //set up our data structures
            try
            {
                // nChildren also counts null and empty entries, which is why such entries make the
                // final size check fail.
                int nChildren = vSet_PLMIds.size();

                // initialize data structures
                _map_PathId_Node = new HashMap<String, Node>(nChildren);
                _list_NodesToSequence = new ArrayList<Node>(nChildren);

                // Only kept ids advance nIndex, so nodes are numbered from 1 in set iteration
                // order; the number is handed to the Node constructor.
                int nIndex = 0;

                // process each id and set up the network model
                for (String sInstPlmId : vSet_PLMIds)
                {
                    if (sInstPlmId == null || sInstPlmId.isEmpty())
                    {
                        continue;
                    }

                    //add to the instance map and the list;
                    //check for duplicate instance names because they are allowed
                    ++nIndex;
                    // This key has the same bracketed form that _ProcessConnectionMap builds from
                    // converted ids; for example, id P7 gives key "[P7]".
                    sInstPathId = Arrays.toString(new String[] { sInstPlmId });
                    // Distinct ids in a set always give distinct keys, so this check only stops a
                    // repeated key from replacing an existing node; a skipped repeat would also
                    // fail the size check below.
                    if (!_map_PathId_Node.containsKey(sInstPathId))
                    {
                        Node newNode = new Node(nIndex, sInstPlmId, _Context);
                        if (newNode != null)
                        {
                            _log.debug("[Sequencer._ProcessInputList] - add sPathId to map: " + sInstPathId);
                            _log.debug("[Sequencer._ProcessInputList] - sInstPlmId: " + sInstPlmId);
                            _list_NodesToSequence.add(newNode);
                            _map_PathId_Node.put(sInstPathId, newNode);
                        }
                    }
                }

                // Both sizes must match. For example, a set {A, "", C} has nChildren 3 but yields
                // only two nodes, so the result is false.
                bResult = (_list_NodesToSequence.size() == nChildren && _map_PathId_Node.size() == nChildren);
            }
            catch (Exception ex)
            {
                // On an exception the partly filled structures are emptied and false is returned.
                _map_PathId_Node.clear();
                _list_NodesToSequence.clear();

                bResult = false;
            }
        }

        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _UpdateOutputList(Set<String> vSet_PLMIds_OUT_InputOnly)
    {
        // Replaces the contents of the caller's set with the PLM ids of the computed sequence. The
        // set is cleared only when the sequence has exactly as many nodes as the set has ids;
        // otherwise the set is untouched and false is returned.
        boolean bResult = false;

        try
        {
            int nChildren = vSet_PLMIds_OUT_InputOnly.size();

            // A sequence with extra or missing nodes has a different size from the input and is
            // rejected here, before anything is cleared.
            if (_list_NodesInSequence.size() == nChildren)
            {
                // clear the ouput list
                vSet_PLMIds_OUT_InputOnly.clear();

                for (Node iNode : _list_NodesInSequence)
                {
                    if (iNode == null)
                    {
                        continue;
                    }

                    String sPlmId = iNode.get_plmid();
                    // Ids that come back empty are not added, which makes the final size check
                    // fail.
                    if (!sPlmId.isEmpty())
                    {
                        // order is retained only on LinkedHashSet
                        vSet_PLMIds_OUT_InputOnly.add(sPlmId);
                    }
                }

                // The set also collapses repeated ids, so the count is taken again. For three
                // children, a sequence A, B, A passes the first check but leaves a set of two;
                // false is then returned, and the set holds A and B.
                bResult = (vSet_PLMIds_OUT_InputOnly.size() == nChildren);
            }
        }
        catch (Exception ex)
        {
        }

        // Any exception, such as a sequence list that was never built, is swallowed and yields
        // false.
        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _ProcessConnectionMap(Map<String, List<String>> vMap_PID)
    {
        // Links child nodes according to the constraint map, converting each source and target
        // physical id to a PLM id and then to the bracketed node key. The overall result is true
        // only when every target entry, counted across all sources, linked two children; a null or
        // empty map returns false.
        boolean bResult = false;

        if (vMap_PID != null && !vMap_PID.isEmpty())
        {
            try
            {
                String sSourcePID = "";
                String sTargetPID = "";

                String sSourcePLMID = "";
                String sTargetPLMID = "";

                int nConnectionCount = 0;
                int nTargetCount = 0;
                boolean bIs3DxPID = true;

                for (Iterator<String> iter_Source = vMap_PID.keySet().iterator(); iter_Source.hasNext();)
                {
                    // Each source id is converted once and reused for all of its targets.
                    sSourcePID = iter_Source.next();

                    // NOTE: need to change PID to PLMID
                    sSourcePLMID = PLMConnectorServices.getPLMID(_Context, sSourcePID, bIs3DxPID);
                    _log.debug("[Sequencer._ProcessConnectionMap::sSourcePID " + sSourcePID);
                    _log.debug("[Sequencer._ProcessConnectionMap::sSourcePLMID " + sSourcePLMID);

                    for (Iterator<String> iter_Sink = vMap_PID.get(sSourcePID).iterator(); iter_Sink.hasNext();)
                    {
                        sTargetPID = iter_Sink.next();
                        ++nTargetCount;
                        sTargetPLMID = PLMConnectorServices.getPLMID(_Context, sTargetPID, bIs3DxPID);
                        _log.debug("    [Sequencer._ProcessConnectionMap::sTargetPID " + sTargetPID);
                        _log.debug("    [Sequencer._ProcessConnectionMap::sTargetPLMID " + sTargetPLMID);

                        // One-element arrays give the same "[id]" form as the keys made in
                        // _ProcessInputList, so the lookups below can match.
                        String[] arr_Source = new String[1];
                        arr_Source[0] = sSourcePLMID;

                        String[] arr_Target = new String[1];
                        arr_Target[0] = sTargetPLMID;

                        String sSourcePathId = Arrays.toString(arr_Source);
                        String sTargetPathId = Arrays.toString(arr_Target);

                        // Connections whose ends are not among the children are skipped and not
                        // counted, which lowers nConnectionCount against the target count.
                        if ( !_map_PathId_Node.containsKey(sSourcePathId)
                            || !_map_PathId_Node.containsKey(sTargetPathId))
                        {
                            _log.debug("[Sequencer._ProcessConnectionMap] - map does not contain source or target sSourcePLMID ");
                            continue;
                        }
                        else
                        {
                            _log.debug("[_ProcessConnectionMap] - entity in the child map");
                        }

                        // build connectivity
                        Node sourceNode = _map_PathId_Node.get(sSourcePathId);
                        Node targetNode = _map_PathId_Node.get(sTargetPathId);

                        if (sourceNode != null && targetNode != null)
                        {
                            _log.debug("[Sequencer._ProcessConnectionMap] - add to nodes");
                            // Each link is stored on both ends, so later steps can read both the
                            // next and the prev counts of a node. For example, map {S: [T, U]}
                            // with U not a child gives two target entries but one link, so the
                            // call returns false.
                            sourceNode.addNext(targetNode);
                            targetNode.addPrev(sourceNode);
                            ++nConnectionCount;
                        }
                    }

                    // This compares connections counted so far against target entries counted so
                    // far, and is reassigned for every source, so only the count after the last
                    // source decides the result.
                    bResult = (nConnectionCount == nTargetCount);
                }
            }
            catch (Exception e)
            {
            }
        }

        // An exception in a later source is swallowed, so the value set after the last fully
        // processed source is returned.
        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _ProcessNetworkModel(List<String> voList_LinearSegments)
    {
        // Sorts the nodes by their links, cuts the graph into segments, reduces several segments
        // by merging and joining, and then builds the sequence. voList_LinearSegments is cleared
        // and refilled with each segment's toString whenever the sorting step succeeds, even if a
        // later step failed.
        boolean bResult = true;

        int nChains = 0;

        // find start nodes and end nodes and Standalone nodes
        bResult = _FindStartAndEndNodes();

        // process the network graph
        if (bResult)
        {
            // pass an unmodifiable view of the start nodes
            List<Segment> list_Segments =
                _CreateLinearSegments(Collections.unmodifiableList(_list_NodesStart));
            // _CreateLinearSegments copies the starts into its own list before appending to it,
            // which is why a read-only view can be passed. It never returns null; when no segment
            // was found the sequence is not rebuilt here and the result stays true.
            if (list_Segments != null && !list_Segments.isEmpty())
            {
                // A single segment already forms a full chain, so no merging is needed.
                if (list_Segments.size() == 1)
                {
                    bResult = true;
                }
                else
                {
                    bResult = _ProcessLinearSegments(list_Segments);
                }

                // Rebuild the sequence list
                if (bResult)
                {
                    // _BuildLinearSequence sorts list_Segments in place, so the strings written
                    // below follow that sorted order whenever it ran.
                    bResult = _BuildLinearSequence(list_Segments);
                }
            }

            // update output parameter
            if (voList_LinearSegments != null)
            {
                // When the merge step failed, the output shows the segments as the last merge pass
                // left them.
                voList_LinearSegments.clear();

                String sSegmentRepr;
                for (Segment iSegment : list_Segments)
                {
                    sSegmentRepr = iSegment.toString();
                    voList_LinearSegments.add(sSegmentRepr);
                }
            }

        }

        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _FindStartAndEndNodes()
    {
        // Each node goes into one list by its links: with no prev and no next it is standalone,
        // with only next it is a start, and with only prev it is an end; a node with both links
        // goes into no list. Returns true when at least one node was placed, so a graph where
        // every node has both links yields false.
        if (!_list_NodesToSequence.isEmpty())
        {
            _list_NodesStart = new ArrayList<Node>();
            _list_NodesEnd = new ArrayList<Node>();
            _list_NodesStandalone = new ArrayList<Node>();

            for (Node iNode : _list_NodesToSequence)
            {
                if (!iNode.hasPrev())
                {
                    if (!iNode.hasNext())
                    {
                        _list_NodesStandalone.add(iNode);
                    }
                    else
                    {
                        _list_NodesStart.add(iNode);
                    }
                }
                else if (!iNode.hasNext())
                {
                    _list_NodesEnd.add(iNode);
                }
            }
        }

        return ((_list_NodesStart.size() + _list_NodesEnd.size() + _list_NodesStandalone.size()) > 0);
    }

    //--------------------------------------------------------------------------------------------------
    // Principle: from each start node, follow each "next" link until we reach a dead-end or a node
    // that branches or joins. The nodes encountered form a segment. A last node that branches further
    // is then processed as a new start node.
    //
    private List<Segment> _CreateLinearSegments(List<Node> vList_Starts)
    {
        // Walks the graph from the start nodes and returns the linear segments found, never null.
        // For links A to B, A to C, B to D, C to D and D to E, the walks from A give [A,B,D] and
        // [A,C,D], each stopping at the join D. D has a successor, so it becomes a new start and
        // gives [D,E].
        List<Segment> list_Segments = new ArrayList<Segment>();

        try
        {
            // operate
            if (vList_Starts != null && !vList_Starts.isEmpty())
            {
                // remove any duplicate start nodes
                Set<Node> set_processedNodes = new HashSet<Node>();
                // This separate mutable list grows as nodes found at segment ends are appended
                // during the walk; vList_Starts itself is never changed.
                List<Node> list_unprocessedStartNodes = new ArrayList<Node>();

                for (Node iNode : vList_Starts)
                {
                    if (iNode != null)
                    {
                        // This removes all duplicates while retaining input order
                        if (set_processedNodes.add(iNode))
                        {
                            list_unprocessedStartNodes.add(iNode);
                        }
                    }
                }

                Node startNode = null;
                Node endNode = null;

                // process all start nodes
                for (int s = 0; s < list_unprocessedStartNodes.size(); s++)
                {
                    // An index loop is used because the list grows inside it. The size is read
                    // again on each pass, so appended nodes are processed too, where a for-each
                    // loop would throw ConcurrentModificationException.
                    startNode = list_unprocessedStartNodes.get(s);
                    // A node with no successor yields no segment.
                    if (startNode == null || !startNode.hasNext())
                    {
                        continue;
                    }

                    // there may be several segments originating from each start node
                    int nNextCount = startNode.nextCount();
                    // One walk is made per outgoing link, and each walk starts a new segment that
                    // begins with the start node itself.
                    for (int n = 0; n < nNextCount; n++)
                    {
                        // The segment will be built here
                        List<Node> list_Nodes = new ArrayList<Node>();
                        list_Nodes.add(startNode);

                        // Jump to the next node
                        Node currentNode = startNode.getNext(n);
                        while(currentNode != null)
                        {
                            // The stopping node is added before the test, so a segment ends on the
                            // dead end, branch or join node itself. The test also stops at a node
                            // with more than one prev: walking from A, B has one prev and one next
                            // so the walk goes on, while D has two prevs, so D is added and the
                            // walk stops.
                            list_Nodes.add(currentNode);
                            // Terminate the segment if this is a dead-end or if we reach a branch
                            if (!currentNode.hasNext() || currentNode.nextCount() != 1 || currentNode.prevCount() != 1)
                            {
                                currentNode = null;
                            }
                            else
                            {
                                // Move to the next node
                                currentNode = currentNode.getNext(0);
                            }
                        }

                        // if the segment contains more than one node, add it to the segment list
                        if (list_Nodes.size() >= 2)
                        {
                            Segment newSegment = new Segment(list_Nodes);
                            if (newSegment != null && newSegment.isValid())
                            {
                                list_Segments.add(newSegment);
                            }
                        }

                        // if the last node of this segment branches further, process it as a new start node
                        endNode = list_Nodes.get((list_Nodes.size() - 1));
                        // set_processedNodes keeps any node from becoming a start twice, so a join
                        // reached by several walks, like D above, is expanded only once.
                        if (endNode.hasNext() && set_processedNodes.add(endNode))
                        {
                            list_unprocessedStartNodes.add(endNode);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The exception is only logged; the segments found before it are still returned.
            String sExInfo = ex.getMessage();
            String sTraceInfo = ex.toString();
            _log.debug(sExInfo);
        }

        return list_Segments;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _ProcessLinearSegments(List<Segment> vList_Segments)
    {
        // Repeats three reduction passes until one segment remains, no two segments share an end
        // node, or a whole round changes nothing. Only the last case returns false, which makes
        // the network step fail. Separate chains such as A to B and C to D share no ends, so the
        // loop ends with true and both segments are kept.
        boolean bResult = true;
        boolean bProcessed11 = false;
        boolean bProcessed12 = false;
        boolean bProcessed21 = false;

        while (bResult && vList_Segments.size() > 1)
        {
            // A null result, which comes from an exception, does not stop the loop; only an empty,
            // non-null result does.
            List<List<Segment>> lo_lo_WillIntersect = _FindIntersectingSegments(vList_Segments);
            if (lo_lo_WillIntersect != null && lo_lo_WillIntersect.isEmpty())
            {
                break;
            }

            // The passes run in a fixed order: parallel merge, then starting and ending merge,
            // then sequential join. Each pass repeats on its own until it changes nothing.
            bProcessed11 = _FindAndMergeParallelSegments(vList_Segments);
            if (bProcessed11 && vList_Segments.size() < 2)
            {
                break;
            }

            bProcessed12 = _FindAndMergeParallelStartingAndEndingSegments(vList_Segments);
            if (bProcessed12 && vList_Segments.size() < 2)
            {
                break;
            }

            bProcessed21 = _FindAndJoinSequentialSegments(vList_Segments);
            if (bProcessed21 && vList_Segments.size() < 2)
            {
                break;
            }

             // A round in which no pass changed anything would repeat the same work forever, so it
             // ends the loop with false.
             bResult = (bProcessed11 || bProcessed12 || bProcessed21);
        }

        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _BuildLinearSequence(List<Segment> vList_Segments)
    {
        // Puts standalone nodes first, then the nodes of each segment in the order of
        // Segment.SegmentSizeDescendingComparator, into a new list sized for all children. Always
        // returns true; _UpdateOutputList later checks whether the result covers each child
        // exactly once.
        boolean bResult = true;

        // build the new sequence list
        _list_NodesInSequence = new ArrayList<Node>(_list_NodesToSequence.size());

        // FIRST: append standalone nodes
        _list_NodesInSequence.addAll(_list_NodesStandalone);

        // THEN: output all nodes in all segments, longest segments first
        Collections.sort(vList_Segments, Segment.SegmentSizeDescendingComparator);

        // The sort above reorders the caller's list in place.
        for (Segment currentSegment : vList_Segments)
        {
            // Each segment adds its whole internal node list, so a node that two remaining
            // segments share appears twice, and the later size check rejects the sequence.
            _list_NodesInSequence.addAll(currentSegment.internalNodeList());
        }

        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _FindAndMergeParallelSegments(List<Segment> vList_Segments)
    {
        // Groups segments by Segment.shortHashCode and merges each group of two or more into one
        // new Segment with merge(..., true); the result replaces the merged pieces. Repeats while
        // a pass replaced anything and returns true if any pass did.
        boolean bResult = false;
        boolean bProcessedThisLoop = false;

        do
        {
            bProcessedThisLoop = false;

            try
            {
                // require at least two segments to make any progress!
                if (vList_Segments == null || vList_Segments.size() <= 1)
                {
                    break;
                }

                // are there any segments with common start and end NODES to merge together?
                List<Segment> list_MergedSegments = new ArrayList<Segment>();
                List<Segment> list_MergedPieces = new ArrayList<Segment>();

                // Keys are int hash values, so segments land in the same group whenever their
                // values are equal.
                Map<Integer, List<Segment>> map_SameEnds = new HashMap<Integer, List<Segment>>();
                List<Segment> list_SameEnds;
                Integer shortHashCode;
                Segment workingSegment;
                Segment segmentToMerge;
                Segment segmentToMergeUnmodified;

                for (Segment iSegment : vList_Segments)
                {
                    try
                    {
                        shortHashCode = iSegment.shortHashCode();
                        // _GetSegmentListFromMap returns the list stored in the map, so adding to
                        // it fills the group directly.
                        list_SameEnds = _GetSegmentListFromMap(map_SameEnds, shortHashCode);
                        list_SameEnds.add(iSegment);
                    }
                    catch (Exception e)
                    {
                    }
                }

                // Now that we have all all segments that have the same first and last nodes, we can try to merge them
                if (!map_SameEnds.isEmpty())
                {
                    for (Iterator<List<Segment>> iterEnds = map_SameEnds.values().iterator(); iterEnds.hasNext(); )
                    {
                        list_SameEnds = iterEnds.next();
                        if (list_SameEnds == null || list_SameEnds.size() <= 1)
                        {
                            continue;
                        }

                        // sort so that the longer segments are merged first
                        try
                        {
                            Collections.sort(list_SameEnds, Segment.SegmentSizeDescendingComparator);
                        }
                        catch (Exception ex2)
                        {
                        }

                        ListIterator<Segment> iterLo_Parallel = list_SameEnds.listIterator();
                        if (iterLo_Parallel != null)
                        {
                            List<Segment> list_InnerParallels = new ArrayList<Segment>(list_SameEnds.size());
                            // The merge target starts as an empty Segment and the group is merged
                            // into it one segment at a time; segments for which merge returns
                            // false are left out and stay in the caller's list.
                            workingSegment = new Segment();
                            boolean bJoinSucceeded = false;

                            if (workingSegment != null)
                            {
                                while (iterLo_Parallel.hasNext())
                                {
                                    segmentToMerge = iterLo_Parallel.next();
                                    if (segmentToMerge == null)
                                    {
                                        continue;
                                    }

                                    // append the segment to the list so that we can remove it later!
                                    segmentToMergeUnmodified = segmentToMerge;

                                    // Only pieces for which merge reports success are recorded, so
                                    // only those are removed later.
                                    bJoinSucceeded = workingSegment.merge(segmentToMerge, true);
                                    if (bJoinSucceeded)
                                    {
                                        list_InnerParallels.add(segmentToMergeUnmodified);
                                    }
                                }

                                // add only merged segments that are valid
                                if (workingSegment.isValid())
                                {
                                    // examine the number of segments in the list that were merged
                                    if (list_InnerParallels.size() > 1)
                                    {
                                        // add the new merged segment
                                        list_MergedSegments.add(workingSegment);

                                        // append the old segments to the list of merged segments
                                        list_MergedPieces.addAll(list_InnerParallels);
                                    }
                                }
                            }
                        }
                    }
                }

                // we have now done SOMETHING! Remove the segments that have been merged and include the new merged segments in the list for continuing processing
                if (!list_MergedSegments.isEmpty() && !list_MergedPieces.isEmpty())
                {
                    // A group counts only when at least two pieces merged into a valid segment.
                    // removeAll relies on Segment equality to find the pieces in the caller's
                    // list.
                    bProcessedThisLoop = vList_Segments.removeAll(list_MergedPieces);
                    // bProcessedThisLoop ends up holding the answer of addAll, which for an
                    // ArrayList is true whenever a merged segment is added, so the do-loop runs
                    // another pass after any merge.
                    bProcessedThisLoop = vList_Segments.addAll(list_MergedSegments);
                    bResult = (bResult || bProcessedThisLoop);
                }
            }
            catch (Exception ex)
            {
            }
        } while (bProcessedThisLoop);

        return bResult;
    }

    //---------------------------------------------------------------x-----------------------------------
    private boolean _FindAndMergeParallelStartingAndEndingSegments(List<Segment> vList_Segments)
    {
        // Handles segments that Segment reports as starting or ending. Starting segments are
        // grouped by their last node and ending segments by their first node, and only those whose
        // outer node Segment reports as fully merged are registered. In each group, starting
        // segments are combined with mergeStarting and ending ones with mergeEnding; a combined
        // segment replaces its pieces only when at least two merged and the result is valid.
        // Repeats while a pass replaced anything.
        boolean bResult = false;
        boolean bProcessedThisLoop = false;

        do
        {
            bProcessedThisLoop = false;

            try
            {
                // require at least two segments to make any progress!
                if (vList_Segments == null || vList_Segments.size() <= 1)
                {
                    break;
                }

                // are there any segments with common start and end NODES to merge together?
                List<Segment> list_MergedSegments = new ArrayList<Segment>();
                List<Segment> list_MergedPieces   = new ArrayList<Segment>();

                Map<Integer, List<Segment>> map_SameEnds = new HashMap<Integer, List<Segment>>();
                List <Segment> list_SameEnds;
                Integer shortHashCode;
                Segment startinSegment;
                Segment endinSegment;
                Segment segmentToMergeUnmodified;

                // Because of the else, a segment that reports itself both starting and ending,
                // with a fully merged first node, is registered only once, under its last node.
                for (Segment iSegment : vList_Segments)
                {
                    // register only those segments whose extremities are fully merged
                    if (iSegment.isStartingSegment() && iSegment.isFirstNodeFullyMerged())
                    {
                        try
                        {
                            // The key is the node's hashCode, so starting segments that end on the
                            // same node share a group, and an ending segment whose first node is
                            // that same node joins the group too.
                            shortHashCode = iSegment.lastNode().hashCode();
                            list_SameEnds = _GetSegmentListFromMap(map_SameEnds, shortHashCode);
                            list_SameEnds.add(iSegment);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else if (iSegment.isEndingSegment() && iSegment.isLastNodeFullyMerged())
                    {
                        try
                        {
                            shortHashCode = iSegment.firstNode().hashCode();
                            list_SameEnds = _GetSegmentListFromMap(map_SameEnds, shortHashCode);
                            list_SameEnds.add(iSegment);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }

                // Now that we have all all segments that have the same first and last nodes, we can try to merge them
                if (!map_SameEnds.isEmpty())
                {
                    for (Iterator<List<Segment>> iterLo_Parallel = map_SameEnds.values().iterator(); iterLo_Parallel.hasNext();)
                    {
                        list_SameEnds = iterLo_Parallel.next();
                        if (list_SameEnds == null || list_SameEnds.size() <= 1)
                        {
                            continue;
                        }

                        try
                        {
                            Collections.sort(list_SameEnds, Segment.SegmentSizeDescendingComparator);
                        }
                        catch (Exception ex2)
                        {
                        }

                        // Two separate accumulators let one group produce a merged starting
                        // segment and a merged ending segment at the same time.
                        startinSegment = new Segment();
                        endinSegment = new Segment();

                        List<Segment> list_MergedStarting = new ArrayList<Segment>();
                        List<Segment> list_MergedEnding   = new ArrayList<Segment>();

                        ListIterator<Segment> iterLo_Segment = list_SameEnds.listIterator();
                        while (iterLo_Segment.hasNext())
                        {
                            Segment currentSegment = iterLo_Segment.next();
                            if (currentSegment == null)
                            {
                                continue;
                            }

                            if (currentSegment.isStartingSegment())
                            {
                                boolean bStartingSuccess = startinSegment.mergeStarting(currentSegment);
                                if (bStartingSuccess)
                                {
                                    list_MergedStarting.add(currentSegment);
                                }
                            }

                            // The two tests are independent, so a segment that is both starting
                            // and ending is offered to both accumulators.
                            if (currentSegment.isEndingSegment())
                            {
                                boolean bEndingSuccess = endinSegment.mergeEnding(currentSegment);
                                if (bEndingSuccess)
                                {
                                    list_MergedEnding.add(currentSegment);
                                }
                            }
                        }

                        // Fewer than two merged pieces would only replace a segment with a copy of
                        // itself, so such groups are ignored.
                        if (list_MergedStarting.size() > 1 &&
                            startinSegment.isValid())
                        {
                            list_MergedSegments.add(startinSegment);
                            list_MergedPieces.addAll(list_MergedStarting);
                        }

                        if (list_MergedEnding.size() > 1 &&
                                endinSegment.isValid())
                        {
                            list_MergedSegments.add(endinSegment);
                            list_MergedPieces.addAll(list_MergedEnding);
                        }
                    }
                }

                // we have now done SOMETHING! Remove the segments that have been merged and include the new merged segments in the list for continuing processing
                if (!list_MergedSegments.isEmpty() && !list_MergedPieces.isEmpty())
                {
                    // As in the parallel pass, the result of addAll keeps the do-loop going after
                    // any replacement.
                    bProcessedThisLoop = vList_Segments.removeAll(list_MergedPieces);
                    bProcessedThisLoop = vList_Segments.addAll(list_MergedSegments);
                    bResult = (bResult || bProcessedThisLoop);
                }
            }
            catch (Exception ex)
            {
            }
        } while (bProcessedThisLoop);

        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private boolean _FindAndJoinSequentialSegments(List<Segment> vList_Segments)
    {
        // Joins two segments end to start where they meet at a node that only those two segments
        // touch. Every segment is registered under the hashCodes of both its last and first nodes.
        // A group of exactly two whose nodes really meet is joined into the longer segment, or
        // into the first one on a tie, and the other segment is removed; groups of three or more
        // are left alone.
        boolean bResult = false;
        boolean bProcessedThisLoop = false;

        do
        {
            bProcessedThisLoop = false;

            try
            {
                // require at least two segments to make any progress!
                if (vList_Segments == null || vList_Segments.size() <= 1)
                {
                    break;
                }

                // are there any segments with an ending point that is the start of another segment?
                List<Segment> list_MergedSegments = new ArrayList<Segment>();

                // we have more than one segment in the list: scan each segment and register its beginning node. then find end nodes that match the beginning
                try
                {
                    Map<Integer, List<Segment>> map_SegmentStarts = new HashMap<Integer, List<Segment>>();
                    Integer unKey_FirstNode;
                    Integer unKey_LastNode;
                    List <Segment> loSegment_SameNode;

                    // register the hashcodes of the first and last nodes of each Segment
                    for (Segment iSegment : vList_Segments)
                    {
                        try
                        {
                            // register the hashcode of the last node
                            unKey_LastNode = iSegment.lastNode().hashCode();
                            // Registering under both ends lets one map find, for any node, both
                            // the segment ending there and the segment starting there.
                            loSegment_SameNode = _GetSegmentListFromMap(map_SegmentStarts, unKey_LastNode);
                            loSegment_SameNode.add(iSegment);

                            // register the hashcode of the first node
                            unKey_FirstNode = iSegment.firstNode().hashCode();
                            loSegment_SameNode = _GetSegmentListFromMap(map_SegmentStarts, unKey_FirstNode);
                            loSegment_SameNode.add(iSegment);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    // Now that we have groups of segments that have the same node as their extremity, we can try to merge them
                    if (!map_SegmentStarts.isEmpty())
                    {
                        Segment largerSegment = null;
                        Segment smallerSegment = null;
                        int nSegmentCount;
                        List<Segment> list_Removables = new ArrayList<Segment>();

                        for (Iterator<List<Segment>> iterLo_sameStarts = map_SegmentStarts.values().iterator(); iterLo_sameStarts.hasNext(); )
                        {
                            loSegment_SameNode = iterLo_sameStarts.next();
                            if (loSegment_SameNode == null)
                            {
                                continue;
                            }

                            nSegmentCount = loSegment_SameNode.size();
                            if (nSegmentCount == 2)
                            {
                                // TODO: Currently we support only single edges connection between segments
                                largerSegment = loSegment_SameNode.get(0);
                                smallerSegment = loSegment_SameNode.get(1);

                                // The identity comparison keeps segments that only share a hash
                                // value from being joined. For [A,B,D] and [D,E], grouped under D,
                                // the last node of one is the first node of the other; in either
                                // registration order the three-node segment is larger, so it joins
                                // [D,E] and [D,E] is queued for removal.
                                if (largerSegment.lastNode() == smallerSegment.firstNode()
                                    || largerSegment.firstNode() == smallerSegment.lastNode())
                                {
                                    // The longer segment absorbs the shorter one, and only the
                                    // absorbed segment is removed.
                                    if (largerSegment.size() >= smallerSegment.size())
                                    {
                                        if (largerSegment.join(smallerSegment))
                                        {
                                            list_Removables.add(smallerSegment);
                                        }
                                    }
                                    else
                                    {
                                        if (smallerSegment.join(largerSegment))
                                        {
                                            list_Removables.add(largerSegment);
                                        }
                                    }
                                }
                            }
                        }

                        // Removals are applied only after all groups were scanned, so the groups
                        // stay unchanged during the scan; the do-loop repeats when removeAll
                        // changed the list.
                        if (!list_Removables.isEmpty())
                        {
                            // remove the segments that were joined into others
                            bProcessedThisLoop = vList_Segments.removeAll(list_Removables);
                            bResult = (bResult || bProcessedThisLoop);
                        }
                    }
                }
                catch (Exception ex)
                {
                }
            }
            catch (Exception ex)
            {
            }
        } while (bProcessedThisLoop);

        return bResult;
    }

    //--------------------------------------------------------------------------------------------------
    private List<List<Segment>> _FindIntersectingSegments(List<Segment> vList_Segments)
    {
        // Returns the groups of segments that share an end node, keyed by the hashCode of first
        // and last nodes; a group of two or more means those segments touch. An empty result means
        // no segment touches another, which stops the reduction loop, and null means an exception
        // occurred.
        List<List<Segment>> lo_lo_Intersecting = new ArrayList<List<Segment>>();

            try
            {
                // require at least two segments to make any progress!
                if (vList_Segments != null && vList_Segments.size() > 1)
                {
                    Map<Integer, List<Segment>> map_SameEnds = new HashMap<Integer, List<Segment>>();
                    List <Segment> list_SameEnds;
                    Integer shortHashCode;

                    // register the first and last Node of all segments
                    for (Segment iSegment : vList_Segments)
                    {
                        try
                        {
                            // Both ends are registered, so segments meeting end to start, start to
                            // start or end to end all land in one group. A segment whose first and
                            // last nodes share a hashCode is added twice to its own group and so
                            // counts as intersecting on its own.
                            shortHashCode = iSegment.firstNode().hashCode();
                            list_SameEnds = _GetSegmentListFromMap(map_SameEnds, shortHashCode);
                            list_SameEnds.add(iSegment);

                            shortHashCode = iSegment.lastNode().hashCode();
                            list_SameEnds = _GetSegmentListFromMap(map_SameEnds, shortHashCode);
                            list_SameEnds.add(iSegment);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    // collect the groups of segments that share an extremity node
                    if (!map_SameEnds.isEmpty())
                    {
                        for (Iterator<List<Segment>> iterLo_WillIntersect = map_SameEnds.values().iterator(); iterLo_WillIntersect.hasNext();)
                        {
                            list_SameEnds = iterLo_WillIntersect.next();
                            if (list_SameEnds.size() >= 2)
                            {
                                lo_lo_Intersecting.add(list_SameEnds);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                lo_lo_Intersecting.clear();
                lo_lo_Intersecting = null;
            }

        return lo_lo_Intersecting;
    }

    //--------------------------------------------------------------------------------------------------
    private List<Segment> _GetSegmentListFromMap(Map<Integer, List<Segment>> vMap_HashNode2SegmentList, Integer vUnKey_Node)
    {
        // Returns the list stored under the key, creating and storing an empty one on first use.
        // Because the returned list is the stored one, callers add to the group directly. A null
        // map throws inside and is caught, so null is returned, and the caller's add then fails
        // inside the caller's own try.
        List<Segment> lo_ConnectedSegments = null;

        try
        {
            if (vMap_HashNode2SegmentList.containsKey(vUnKey_Node))
            {
                lo_ConnectedSegments = vMap_HashNode2SegmentList.get(vUnKey_Node);
            }
            else
            {
                lo_ConnectedSegments = new ArrayList<Segment>();
                vMap_HashNode2SegmentList.put(vUnKey_Node, lo_ConnectedSegments);
            }
        }
        catch (Exception e)
        {
        }

        return lo_ConnectedSegments;
    }

}
