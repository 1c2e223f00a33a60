/*
 * Maintains a two-level awareness tree: the root's children are group nodes keyed by shortcut
 * (public) or private groups, and their children are user nodes keyed by the users themselves.
 * Caller edits (addGroups, addUsers, removeUsers, removeGroups, renameGroup) change the nodes,
 * keep the shared watch list in step, and report the results as STTreeEvent or AwarenessViewEvent.
 * Status batches arrive in userStatusChanged, which updates, creates or hides user nodes and, in
 * online-only mode, shows or hides whole groups. A user added to a private group who is not yet in
 * any private group is put on the watch list and parked in m_usersOnWatchQue. The nodes are built
 * from that entry when the user's first status arrives, with the addingUser flag and wait/notify
 * ordering the hand-off between the two methods. Attribute and name events patch the user objects
 * held as node keys.
 */
package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AttributeListener;
import com.pelrara.sametime.awareness.AwarenessServiceEvent;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awareness.StatusEvent;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.awarenessui.AwarenessViewEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.tree.EmptyNode;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.guiutils.tree.TreeEvent;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.names.NamesEvent;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class STTreeModel extends AwarenessModel implements AttributeListener {
   private static final boolean RETRIEVE_FIRST = true;
   private static final boolean RETRIEVE_ALL = false;
   /**
    * Placeholder labels for empty public and private groups, loaded from resources in the
    * constructor and chosen by insertEmptyNode.
    */
   private String m_publicEmptyNode;
   private String m_privateEmptyNode;
   /**
    * Raised by addUsers while it fills m_usersOnWatchQue for one user and cleared with a notify
    * afterwards; userStatusChanged waits on it before reading the queue. It is read and written
    * under this object's monitor.
    */
   private boolean addingUser;
   // users waiting for their first status, mapped to the private group nodes they belong in
   private Hashtable m_usersOnWatchQue;

   /**
    * Turns a lost awareness service into ordinary status traffic. Each user node that is not
    * already offline gets an offline copy, and the batch runs through userStatusChanged, so icons,
    * online-only filtering and listener events follow the same path as real status changes.
    */
   public void serviceUnavailable(AwarenessServiceEvent event) {
      Vector groupNodes = ((ModelNode)this.getRoot()).getChilds();
      Vector offlineUsers = new Vector();
      Hashtable seenUsers = new Hashtable();
      Enumeration groups = groupNodes.elements();

      while(groups.hasMoreElements()) {
         AwarenessNode groupNode = (AwarenessNode)groups.nextElement();
         // seenUsers only records users from non-shortcut groups, so each user node found under a
         // shortcut group yields its own copy.
         boolean shortcut = ((STTreeGroup)groupNode.getKey()).isShortcut();
         Enumeration children = groupNode.getChilds().elements();

         while(children.hasMoreElements()) {
            STWatchedUser user = (STWatchedUser)((AwarenessNode)children.nextElement()).getKey();
            // a user in several private groups is reported only once
            if (!shortcut && seenUsers.get(user) != null) {
               continue;
            }

            if (!shortcut) {
               seenUsers.put(user, user);
            }

            // The offline status is set on the STFakedWatchedUser wrapper, not on user;
            // userStatusChanged later stores the wrapper as the node key.
            STFakedWatchedUser fakedUser = new STFakedWatchedUser(user);
            if (user.getStatus().getStatusType() != STUserStatus.ST_USER_STATUS_OFFLINE) {
               fakedUser.setStatus(new STUserStatus(STUserStatus.ST_USER_STATUS_OFFLINE, 0, ""));
               offlineUsers.addElement(fakedUser);
            }
         }
      }

      // No event is sent when every user was already offline or the tree holds no users.
      if (offlineUsers.size() > 0) {
         STWatchedUser[] users = new STWatchedUser[offlineUsers.size()];
         offlineUsers.copyInto(users);
         this.userStatusChanged(new TreeStatusEvent(this, users));
      }

   }

   /**
    * A node counts as a group exactly when its parent is the root; user nodes sit one level lower.
    */
   public boolean isGroup(ModelNode node) {
      return node.getParent().equals(this.getRoot());
   }

   /**
    * Drops every group, with its users and queued entries, through removeGroups with notify false,
    * so no GROUPS_REMOVED event goes out. getAllGroups returns null for an empty tree, hence the
    * check.
    */
   public void reset() {
      STTreeGroup[] groups = this.getAllGroups();
      if (groups != null) {
         this.removeGroups(groups, false);
      }

   }

   /**
    * Merges the changed attributes into the attribute table of the user held as the node key. Each
    * entry is keyed by the Integer form of its attribute key, so a new value for the same key
    * replaces the old one. Events for objects without a node are ignored.
    */
   public void attrChanged(AttributeEvent event) {
      AwarenessNode node = (AwarenessNode)this.getNode(event.getWatchedObject());
      if (node != null) {
         STWatchedUser user = (STWatchedUser)node.getKey();
         STExtendedAttribute[] attributeList = event.getAttributeList();
         Hashtable attributes = user.getAttributes();
         for(int i = 0; i < attributeList.length; ++i) {
            attributes.put(new Integer(attributeList[i].getKey()), attributeList[i]);
         }

      }
   }

   /**
    * Removes one attribute, by its Integer key, from the user object of the matching node; nothing
    * happens when no node matches.
    */
   public void attrRemoved(AttributeEvent event) {
      AwarenessNode node = (AwarenessNode)this.getNode(event.getWatchedObject());
      if (node != null) {
         STWatchedUser user = (STWatchedUser)node.getKey();
         user.getAttributes().remove(new Integer(event.getAttributeKey()));
      }
   }

   public STTreeModel(STSession session) {
      super(session);
      this.m_usersOnWatchQue = new Hashtable();
      this.addingUser = false;
      this.m_publicEmptyNode = this.m_res.getString("PUBLIC_EMPTY_NODE");
      this.m_privateEmptyNode = this.m_res.getString("PRIVATE_EMPTY_NODE");
   }

   /**
    * Only reports the new open state to listeners as GROUPS_STATUS_CHANGED; the node itself is not
    * changed here.
    */
   public void changeGroupState(boolean open, ModelNode node) {
      STTreeGroup group = (STTreeGroup)node.getKey();
      this.sendEvent(new STTreeEvent(STTreeEvent.GROUPS_STATUS_CHANGED, this, group, open));
   }

   /**
    * Applies a batch of status updates. A user that carries a group is treated as a member of that
    * public group and is looked up only in its node; a user without one is matched against every
    * private-group occurrence. Structural changes are collected in the vectors below and announced
    * after the loop, so listeners get one STATUS_CHANGED for the whole batch.
    */
   public void userStatusChanged(StatusEvent event) {
      STWatchedUser[] watchedUsers = event.getWatchedUsers();
      Vector addedNodes = new Vector();
      Vector changedNodes = new Vector();
      Vector reportedNodes = new Vector();
      Vector visibleNodes = new Vector();
      Vector hiddenNodes = new Vector();
      Vector refilterNodes = new Vector();
      Vector hiddenGroups = new Vector();
      // Running count of visible children per group key for this call only, read and written
      // through getCurChildCount and setCurChildCount, so that several users in one batch toggle a
      // group's visibility only once.
      Hashtable childCounts = new Hashtable();
      ModelNode groupNode = null;

      for(int i = 0; i < watchedUsers.length; ++i) {
         STTreeGroup group = (STTreeGroup)watchedUsers[i].getGroup();
         boolean isPublic = group != null;
         Vector occurrences;
         if (isPublic) {
            occurrences = new Vector();
            groupNode = (AwarenessNode)this.searchNode((ModelNode)this.getRoot(), group);
            if (groupNode == null) {
               Debug.println("Can't add user - public group to add to is unknown");
               continue;
            }

            AwarenessNode userNode = (AwarenessNode)this.searchNode(groupNode, watchedUsers[i]);
            if (userNode != null) {
               occurrences.addElement(userNode);
            }
         } else {
            // A private user may sit in several groups; every occurrence is updated.
            occurrences = this.getUserOccurances(watchedUsers[i], false, STTree.GROUPS_TYPE_PERSONAL);
         }

         boolean isOnline = watchedUsers[i].getStatus().getStatusType() != STUserStatus.ST_USER_STATUS_OFFLINE;
         if (occurrences.size() != 0) {
            Enumeration nodes = occurrences.elements();

            while(nodes.hasMoreElements()) {
               AwarenessNode userNode = (AwarenessNode)nodes.nextElement();
               groupNode = (AwarenessNode)userNode.getParent();
               boolean wasOnline = userNode.isOnline();
               userNode.setStatus(watchedUsers[i].getStatus());
               userNode.setIcon(this.getIcon(watchedUsers[i]));
               // The node key becomes the event's user object, so later lookups and attribute
               // updates act on the latest instance.
               userNode.setKey(watchedUsers[i]);
               // Parsed as (all users shown and private group) or (online state unchanged): in
               // either case the node stays in place and is only redrawn. Public-group nodes take
               // the path below on every online/offline change, because offline members are
               // removed from public groups whatever the filter.
               if (!this.isShowOnlineOnly() && !isPublic || wasOnline == userNode.isOnline()) {
                  changedNodes.addElement(userNode);
                  reportedNodes.addElement(userNode);
                  continue;
               }

               // Coming online puts the node back into the group's visible and sorted lists. In
               // online-only mode a group counted at zero was hidden, so it is re-inserted first.
               // Example: an empty group is shown and its count goes from 0 to 1, so a second user
               // in the same batch reads 1 and does not show it again.
               if (userNode.isOnline()) {
                  if (this.isShowOnlineOnly() && this.getCurChildCount(groupNode, childCounts) == 0) {
                     this.notifyGroupNodesVisible(groupNode, false);
                  }

                  groupNode.getChilds().addElement(userNode);
                  groupNode.getSortedChilds().addElement(userNode);
                  this.reSort(groupNode);
                  Vector shownNodes = new Vector();
                  shownNodes.addElement(userNode);
                  this.notifyNodesVisible(shownNodes);
                  reportedNodes.addElement(userNode);
                  this.setCurChildCount(groupNode, childCounts, 1);
               } else {
                  // Going offline with a count of 1 means this user is the group's last visible
                  // member, so in online-only mode the group is queued to be hidden after the
                  // loop.
                  if (this.isShowOnlineOnly() && this.getCurChildCount(groupNode, childCounts) == 1) {
                     hiddenGroups.addElement(groupNode);
                  }

                  // Public-group members are removed from the tree outright; private-group members
                  // stay in the model and are only reported as not visible.
                  if (isPublic) {
                     ModelNode[] removed = new ModelNode[]{userNode};
                     this.removeNodes(removed);
                  } else {
                     hiddenNodes.addElement(userNode);
                  }

                  reportedNodes.addElement(userNode);
                  this.setCurChildCount(groupNode, childCounts, -1);
                  // In online-only mode the private node also leaves the group's visible and
                  // sorted lists; the Debug line is reached only when it was missing from either
                  // list.
                  if (this.isShowOnlineOnly() && !isPublic) {
                     boolean removedChild = groupNode.getChilds().removeElement(userNode);
                     boolean removedSorted = groupNode.getSortedChilds().removeElement(userNode);
                     if (removedChild && removedSorted) {
                        continue;
                     }

                     Debug.println(3, "could not remove child node when went offline");
                  }
               }
            }
         } else if (isPublic) {
            // A public-group user with no node yet gets one only when online, which keeps offline
            // users out of public groups; groupNode is the node found by searchNode above.
            if (isOnline) {
               ModelNode newNode = this.createNewNode(watchedUsers[i]);
               newNode.setParent(groupNode);
               addedNodes.addElement(newNode);
               reportedNodes.addElement(newNode);
               if (this.isShowOnlineOnly() && this.getCurChildCount(groupNode, childCounts) == 0) {
                  this.notifyGroupNodesVisible(groupNode, false);
               }

               this.setCurChildCount(groupNode, childCounts, 1);
            }
         } else {
            // wait until addUsers has finished queueing the user
            synchronized(this) {
               try {
                  while(this.addingUser) {
                     this.wait(1000L);
                  }
               } catch (Exception e) {
                  Debug.println("wait timeout");
               }
            }

            // After the wait, the entry written by addUsers lists each private group node the user
            // was added to, and a node is created in each of them. The entry is then removed, so
            // the next status for this user takes the update path instead.
            Vector queuedGroups = (Vector)this.m_usersOnWatchQue.get(watchedUsers[i]);
            if (queuedGroups != null) {
               boolean reported = false;
               Enumeration groupNodes = queuedGroups.elements();

               while(groupNodes.hasMoreElements()) {
                  groupNode = (AwarenessNode)groupNodes.nextElement();
                  AwarenessNode newNode = this.createNewNode(watchedUsers[i]);
                  newNode.setParent(groupNode);
                  addedNodes.addElement(newNode);
                  // The user is reported in STATUS_CHANGED at most once however many groups were
                  // queued, and only when the new node is online.
                  if (!reported && newNode.isOnline()) {
                     reportedNodes.addElement(newNode);
                     reported = true;
                  }

                  // The counting mirrors addUsers: in online-only mode only online arrivals count,
                  // and a group counted at zero is shown first.
                  if (this.isShowOnlineOnly() && isOnline && this.getCurChildCount(groupNode, childCounts) == 0) {
                     this.notifyGroupNodesVisible(groupNode, false);
                  }

                  if (!this.isShowOnlineOnly() || isOnline) {
                     this.setCurChildCount(groupNode, childCounts, 1);
                  }
               }

               this.m_usersOnWatchQue.remove(watchedUsers[i]);
            } else {
               Debug.println("Can't add user - private group to add to is unknown");
            }
         }
      }

      // New nodes are inserted in a single call, then USERS_ADDED is sent per node with that
      // node's own group, skipping shortcut groups. users[i] is paired with element i of
      // addedNodes, so the two must line up.
      if (addedNodes.size() > 0) {
         this.insertNodes(addedNodes);
         STUser[] users = this.nodesToSTuser(addedNodes);

         for(int i = 0; i < users.length; ++i) {
            STTreeGroup group = (STTreeGroup)((AwarenessNode)addedNodes.elementAt(i)).getParent().getKey();
            if (!group.isShortcut()) {
               this.sendEvent(new STTreeEvent(AwarenessViewEvent.USERS_ADDED, this, new STUser[]{users[i]}, group));
            }
         }
      }

      // Hidden groups are dealt with by re-filtering and re-sorting from the root before the
      // removal events below, so the filtered child lists match what listeners are told.
      if (refilterNodes.size() > 0 || hiddenGroups.size() > 0) {
         this.reFilter((ModelNode)this.getRoot());
         this.reSort((ModelNode)this.getRoot());
      }

      if (changedNodes.size() > 0) {
         this.notifyNodesChanged(changedNodes);
      }

      if (visibleNodes.size() > 0) {
         this.notifyNodesVisible(visibleNodes);
      }

      if (hiddenNodes.size() > 0) {
         this.notifyNodesNotVisible(hiddenNodes);
      }

      if (hiddenGroups.size() > 0) {
         this.notifyGroupNodesNotVisible(hiddenGroups);
      }

      // One STATUS_CHANGED event carries every user reported in the batch, with no group attached.
      if (reportedNodes.size() > 0) {
         STUser[] users = this.nodesToSTuser(reportedNodes);
         this.sendEvent(new STTreeEvent(AwarenessViewEvent.STATUS_CHANGED, this, users, null));
      }
   }

   /**
    * Picks the placeholder text by the kind of the parent group: the private text when its key is
    * an STPrivateGroup, the public text otherwise.
    */
   public void insertEmptyNode(TreeNode parent, EmptyNode emptyNode) {
      if (this.isPersonalGroup(parent)) {
         emptyNode.setValue(this.m_privateEmptyNode);
      } else {
         emptyNode.setValue(this.m_publicEmptyNode);
      }

   }

   /**
    * Returns the keys of the selected nodes that are groups, in selection order; user nodes are
    * skipped, and an empty selection gives an empty array.
    */
   public STTreeGroup[] getSelectedGroups(Vector selectedNodes) {
      Vector selectedGroups = new Vector();
      Enumeration nodes = selectedNodes.elements();

      while(nodes.hasMoreElements()) {
         ModelNode node = (ModelNode)nodes.nextElement();
         if (this.isGroup(node)) {
            STTreeGroup group = (STTreeGroup)node.getKey();
            selectedGroups.addElement(group);
         }
      }

      STTreeGroup[] groups = new STTreeGroup[selectedGroups.size()];
      selectedGroups.copyInto(groups);
      return groups;
   }

   /**
    * Removes groups and their user nodes, then trims the watch list. Shortcut groups are unwatched
    * as whole items, while a private group's users are unwatched only when no other private group
    * still holds them. Group nodes are removed after their children, and GROUPS_REMOVED is sent
    * only when notify is true.
    */
   public synchronized void removeGroups(STTreeGroup[] groups, boolean notify) {
      Vector removedGroups = new Vector();
      Vector shortcutGroups = new Vector();
      Vector unwatchedUsers = new Vector();
      Vector groupNodes = new Vector();

      for(int i = 0; i < groups.length; ++i) {
         ModelNode groupNode = (AwarenessNode)this.searchNode((ModelNode)this.getRoot(), groups[i]);
         if (groupNode == null) {
            Debug.println("removeGroup - group does not exists");
         } else {
            // Unfiltered children are used so that members hidden by the online-only filter are
            // removed and checked too.
            ModelNode[] children = new ModelNode[groupNode.getUnfilteredChilds().size()];
            groupNode.getUnfilteredChilds().copyInto(children);
            this.removeNodes(children);
            if (!groups[i].isShortcut()) {
               for(int j = 0; j < children.length; ++j) {
                  STUser user = (STUser)children[j].getKey();
                  // The children were already removed above, so an empty result means no remaining
                  // private group holds this user.
                  Vector occurrences = this.getUserOccurances(user, true, STTree.GROUPS_TYPE_PERSONAL);
                  if (occurrences.size() == 0) {
                     unwatchedUsers.addElement(user);
                  }
               }

               // users still waiting for a first status no longer belong in this group
               Enumeration queuedUsers = ((Hashtable)this.m_usersOnWatchQue.clone()).keys();

               while(queuedUsers.hasMoreElements()) {
                  Object queuedUser = queuedUsers.nextElement();
                  Vector queuedGroups = (Vector)this.m_usersOnWatchQue.get(queuedUser);
                  if (queuedGroups.removeElement(groupNode) && queuedGroups.size() == 0) {
                     this.m_usersOnWatchQue.remove(queuedUser);
                     unwatchedUsers.addElement(queuedUser);
                  }
               }
            } else {
               shortcutGroups.addElement(groups[i]);
            }

            removedGroups.addElement(groups[i]);
            groupNodes.addElement(groupNode);
         }
      }

      if (shortcutGroups.size() > 0) {
         STObject[] items = new STObject[shortcutGroups.size()];
         shortcutGroups.copyInto(items);
         this.m_watchList.removeItems(items);
      }

      if (unwatchedUsers.size() > 0) {
         STObject[] items = new STObject[unwatchedUsers.size()];
         unwatchedUsers.copyInto(items);
         this.m_watchList.removeItems(items);
      }

      if (groupNodes.size() > 0) {
         ModelNode[] nodes = new ModelNode[groupNodes.size()];
         groupNodes.copyInto(nodes);
         this.removeNodes(nodes);
      }

      if (removedGroups.size() > 0) {
         STTreeGroup[] removed = new STTreeGroup[removedGroups.size()];
         removedGroups.copyInto(removed);
         if (notify) {
            this.sendEvent(new STTreeEvent(STTreeEvent.GROUPS_REMOVED, this, removed));
         }
      }

   }

   /**
    * Reads each node's key as an STTreeGroup, one array slot per vector element with no filtering.
    */
   protected STTreeGroup[] nodesToGroups(Vector nodes) {
      STTreeGroup[] groups = new STTreeGroup[nodes.size()];

      for(int i = 0; i < nodes.size(); ++i) {
         groups[i] = (STTreeGroup)((AwarenessNode)nodes.elementAt(i)).getKey();
      }

      return groups;
   }

   /**
    * Each occurrence in any group gets the new nickname, and its label is rebuilt from the display
    * name. The whole tree is then re-sorted and reported as re-initialized rather than patched
    * node by node, since a new name can move nodes within a group.
    */
   public void nameChanged(NamesEvent event) {
      STUser user = event.getUser();
      Enumeration occurrences = this.getUserOccurances(user, false, STTree.GROUPS_TYPE_ALL).elements();

      while(occurrences.hasMoreElements()) {
         TreeNode node = (AwarenessNode)occurrences.nextElement();
         ((STUser)node.getKey()).setNickName(user.getNickName());
         node.setValue(((STUser)node.getKey()).getDisplayName());
      }

      this.reSort();
      this.notifyTreeInitialized();
   }

   /**
    * Matches the group by equals on the node key and returns its unfiltered members, including
    * those hidden by the online-only filter; an unknown group gives an empty array, not null.
    */
   public STUser[] getUsersInGroup(STTreeGroup group) {
      Vector groupNodes = ((ModelNode)this.getRoot()).getUnfilteredChilds();
      STUser[] users = null;
      Enumeration nodes = groupNodes.elements();

      while(nodes.hasMoreElements()) {
         ModelNode node = (ModelNode)nodes.nextElement();
         if (group.equals(node.getKey())) {
            users = this.getUsersFromNodes(node.getUnfilteredChilds());
            break;
         }
      }

      if (users == null) {
         users = new STWatchedUser[0];
      }

      return users;
   }

   /**
    * Rename failures are sent as RENAME_GROUP_FAILED events rather than thrown: for an unknown
    * group, for a shortcut group, or for a name already used by a private group.
    */
   public void renameGroup(STTreeGroup group, String newName) {
      AwarenessNode groupNode = (AwarenessNode)this.searchNode((ModelNode)this.getRoot(), group);
      if (groupNode == null) {
         this.sendEvent(new STTreeEvent(STTreeEvent.RENAME_GROUP_FAILED, this, new STTreeGroup[]{group}, STError.ST_ERROR_GROUP_DOES_NOT_EXISTS));
      } else if (((STTreeGroup)groupNode.getKey()).isShortcut()) {
         this.sendEvent(new STTreeEvent(STTreeEvent.RENAME_GROUP_FAILED, this, new STTreeGroup[]{group}, STError.ST_ERROR_ILEGAL_FOR_SHORTCUT));
      } else {
         STTreeGroup[] allGroups = this.getAllGroups();
         boolean nameExists = false;

         // The check covers every private group, the one being renamed included, so renaming a
         // group to its current name reports GROUP_ALREADY_IN_LIST.
         for(int i = 0; i < allGroups.length; ++i) {
            if (!allGroups[i].isShortcut() && allGroups[i].getName().equals(newName)) {
               nameExists = true;
               break;
            }
         }

         // The group is replaced, not edited. The new STPrivateGroup has the new name as its id in
         // the old community and keeps the description, open state and member list. The cast
         // assumes every non-shortcut group is an STPrivateGroup. The failure event also carries
         // this new object.
         STId id = new STId(newName, group.getId().getCommunityName());
         STPrivateGroup renamedGroup = new STPrivateGroup(id, newName, group.getDesc(), group.getGroupOpenStatus(), ((STPrivateGroup)group).getUsersInGroup());
         if (nameExists) {
            this.sendEvent(new STTreeEvent(STTreeEvent.RENAME_GROUP_FAILED, this, new STTreeGroup[]{renamedGroup}, STError.ST_ERROR_GROUP_ALREADY_IN_LIST));
         } else {
            groupNode.setKey(renamedGroup);
            groupNode.setValue(newName);
            Vector changed = new Vector();
            changed.addElement(groupNode);
            this.notifyNodesChanged(changed);
            this.sendEvent(new STTreeEvent(STTreeEvent.GROUP_RENAMED, this, renamedGroup, newName));
         }
      }

   }

   public boolean isPublicGroup(TreeNode node) {
      return ((ModelNode)node).getKey() instanceof STPublicGroup;
   }

   /**
    * Keeps only non-group nodes and casts each user to STWatchedUser, so every selected user node
    * must hold a watched user as its key.
    */
   public STWatchedUser[] getSelectedUsers(Vector selectedNodes) {
      Vector userNodes = new Vector();
      Enumeration nodes = selectedNodes.elements();

      while(nodes.hasMoreElements()) {
         ModelNode node = (ModelNode)nodes.nextElement();
         if (!this.isGroup(node)) {
            userNodes.addElement(node);
         }
      }

      STUser[] unused = new STUser[userNodes.size()];
      STUser[] users = this.getUsersFromNodes(userNodes);
      STWatchedUser[] watchedUsers = new STWatchedUser[users.length];

      for(int i = 0; i < users.length; ++i) {
         watchedUsers[i] = (STWatchedUser)users[i];
      }

      return watchedUsers;
   }

   /**
    * Each new group gets a node under the root; a group already present triggers ADD_GROUP_FAILED
    * and is skipped. Shortcut groups go onto the watch list together after the loop. Private
    * groups load their members through addUsers, which runs under this same monitor. GROUPS_ADDED
    * lists only the groups actually added.
    */
   public synchronized void addGroups(STTreeGroup[] groups) {
      Vector addedGroups = new Vector();
      Vector shortcutGroups = new Vector();

      for(int i = 0; i < groups.length; ++i) {
         ModelNode existing = (AwarenessNode)this.searchNode((ModelNode)this.getRoot(), groups[i]);
         if (existing != null) {
            STTreeGroup[] failed = new STTreeGroup[]{groups[i]};
            this.sendEvent(new STTreeEvent(STTreeEvent.ADD_GROUP_FAILED, this, failed, STError.ST_ERROR_GROUP_ALREADY_IN_LIST));
         } else {
            AwarenessNode groupNode = this.createNewGroupNode(groups[i]);
            this.insertNode(groupNode);
            if (groups[i].isShortcut()) {
               shortcutGroups.addElement(groups[i]);
            } else {
               STUser[] usersInGroup = ((STPrivateGroup)groups[i]).getUsersInGroup();
               if (usersInGroup != null && usersInGroup.length > 0) {
                  this.addUsers(usersInGroup, groups[i]);
               }
            }

            addedGroups.addElement(groups[i]);
         }
      }

      if (shortcutGroups.size() > 0) {
         STObject[] items = new STObject[shortcutGroups.size()];
         shortcutGroups.copyInto(items);
         this.m_watchList.addItems(items);
      }

      if (addedGroups.size() > 0) {
         STTreeGroup[] added = new STTreeGroup[addedGroups.size()];
         addedGroups.copyInto(added);
         this.sendEvent(new STTreeEvent(STTreeEvent.GROUPS_ADDED, this, added));
      }

   }

   /**
    * Shortcut groups reject removal, and unknown groups or users are only logged. A user leaves
    * the watch list once no private group still holds a node for them. USERS_REMOVED lists the
    * users removed from this group.
    */
   public synchronized void removeUsers(STWatchedUser[] users, STTreeGroup group) {
      ModelNode groupNode = this.searchNode((ModelNode)this.getRoot(), group);
      if (groupNode == null) {
         Debug.println("removeUsers - Group does not exist");
      } else if (group.isShortcut()) {
         Debug.println("Cannot remove users from a public group");
      } else {
         Vector removedNodes = new Vector();
         Vector unwatchedUsers = new Vector();

         for(int i = 0; i < users.length; ++i) {
            AwarenessNode userNode = (AwarenessNode)this.searchNode(groupNode, users[i]);
            if (userNode == null) {
               Debug.println("Cannot remove user - user not found in group");
            } else {
               removedNodes.addElement(userNode);
               ModelNode[] removed = new ModelNode[]{userNode};
               this.removeNodes(removed);
               // The node has already left the group here. In online-only mode, removing the last
               // online member leaves the group with no visible children, so the group node is
               // taken out of the root's visible lists and reported hidden.
               if (this.isShowOnlineOnly() && userNode.isOnline() && groupNode.getChilds().size() == 0) {
                  ModelNode root = (ModelNode)this.getRoot();
                  root.getChilds().removeElement(groupNode);
                  root.getSortedChilds().removeElement(groupNode);
                  Vector hiddenGroups = new Vector();
                  hiddenGroups.addElement(groupNode);
                  this.notifyGroupNodesNotVisible(hiddenGroups);
               }

               Vector occurrences = this.getUserOccurances(users[i], false, STTree.GROUPS_TYPE_ALL);
               // stop watching the user once no private group holds them
               boolean inPrivateGroup = false;
               Enumeration nodes = occurrences.elements();

               while(nodes.hasMoreElements()) {
                  ModelNode node = (ModelNode)nodes.nextElement();
                  if (node.getParent().getKey() instanceof STPrivateGroup) {
                     inPrivateGroup = true;
                     break;
                  }
               }

               if (!inPrivateGroup) {
                  unwatchedUsers.addElement(users[i]);
               }
            }
         }

         if (unwatchedUsers.size() > 0) {
            STUser[] items = new STUser[unwatchedUsers.size()];
            unwatchedUsers.copyInto(items);
            this.m_watchList.removeItems(items);
         }

         if (removedNodes.size() > 0) {
            STUser[] removedUsers = this.nodesToSTuser(removedNodes);
            this.sendEvent(new STTreeEvent(AwarenessViewEvent.USERS_REMOVED, this, removedUsers, group));
         }
      }

   }

   /**
    * Online-only mode installs an STTreeFilter; turning the mode off clears the filter with null.
    */
   public void showOnlineOnly(boolean onlineOnly) {
      this.m_showOnineOnly = onlineOnly;
      if (this.m_showOnineOnly) {
         this.setFilter(new STTreeFilter());
      } else {
         this.setFilter(null);
      }

   }

   /**
    * Public groups are always sorted; any other node follows the model's sort mode.
    */
   public boolean isSortOn(TreeNode node) {
      boolean sortOn = true;
      if (!this.isPublicGroup(node)) {
         sortOn = this.getSortMode();
      }

      return sortOn;
   }

   protected Image getGroupIcon(STTreeGroup group) {
      boolean shortcut = group.isShortcut();
      return shortcut ? this.m_shortcutImage : this.m_groupImage;
   }

   public boolean isPersonalGroup(TreeNode node) {
      return ((ModelNode)node).getKey() instanceof STPrivateGroup;
   }

   // groupType: 0 = all groups, 1 = private groups, 2 = shortcut groups
   private Vector getUserOccurances(STUser user, boolean firstOnly, int groupType) {
      Vector occurrences = new Vector();
      Enumeration groupNodes = ((ModelNode)this.getRoot()).getUnfilteredChilds().elements();

      while(groupNodes.hasMoreElements()) {
         ModelNode groupNode = (ModelNode)groupNodes.nextElement();
         boolean matches = true;
         if (groupType != STTree.GROUPS_TYPE_ALL) {
            int type;
            if (((STTreeGroup)groupNode.getKey()).isShortcut()) {
               type = STTree.GROUPS_TYPE_SAMETIME_PUBLIC;
            } else {
               type = STTree.GROUPS_TYPE_PERSONAL;
            }

            matches = type == groupType;
         }

         if (matches) {
            Enumeration children = groupNode.getUnfilteredChilds().elements();

            while(children.hasMoreElements()) {
               TreeNode child = (ModelNode)children.nextElement();
               if (this.keysEqual(user, child.getKey())) {
                  occurrences.addElement(child);
                  if (firstOnly) {
                     return occurrences;
                  }
               }
            }
         }
      }

      return occurrences;
   }

   /**
    * Adds users to a private group. A user already held by some private group is copied from that
    * node and takes its current status. A user in no private group goes onto the watch list and
    * into the queue, and its node is built by userStatusChanged when the first status arrives.
    * Each failure is sent as ADD_USER_FAILED.
    */
   public synchronized void addUsers(STUser[] users, STTreeGroup group) {
      ModelNode groupNode = this.searchNode((ModelNode)this.getRoot(), group);
      if (groupNode == null) {
         Debug.println("addUsers - Group does not exist");
         this.sendEvent(new AwarenessViewEvent(AwarenessViewEvent.ADD_USER_FAILED, this, users, STError.ST_ERROR_GROUP_DOES_NOT_EXISTS));
      } else if (group.isShortcut()) {
         Debug.println("Cannot add users to a shortcut group");
         this.sendEvent(new AwarenessViewEvent(AwarenessViewEvent.ADD_USER_FAILED, this, users, STError.ST_ERROR_ILEGAL_FOR_SHORTCUT));
      } else {
         Vector addedNodes = new Vector();
         Vector newUsers = new Vector();
         Hashtable childCounts = new Hashtable();

         for(int i = 0; i < users.length; ++i) {
            if (this.searchNode(groupNode, users[i]) != null) {
               STUser[] failed = new STUser[1];
               failed[0] = users[i];
               Debug.println("addUsers - user already in group");
               this.sendEvent(new AwarenessViewEvent(AwarenessViewEvent.ADD_USER_FAILED, this, failed, STError.ST_ERROR_USER_ALREADY_IN_GROUP));
            } else {
               Vector occurrences = this.getUserOccurances(users[i], false, STTree.GROUPS_TYPE_ALL);
               // users not yet in any private group must be added to the watch list first
               boolean inPrivateGroup = false;
               Enumeration nodes = occurrences.elements();

               while(nodes.hasMoreElements()) {
                  ModelNode node = (ModelNode)nodes.nextElement();
                  if (node.getParent().getKey() instanceof STPrivateGroup) {
                     inPrivateGroup = true;
                     break;
                  }
               }

               if (!inPrivateGroup) {
                  newUsers.addElement(users[i]);
               } else {
                  // The first occurrence supplies the watched user; with inPrivateGroup true at
                  // least one occurrence exists.
                  AwarenessNode userNode = this.createNewNode((STWatchedUser)((ModelNode)occurrences.elementAt(0)).getKey());
                  userNode.setParent(groupNode);
                  addedNodes.addElement(userNode);
                  if (this.isShowOnlineOnly() && userNode.isOnline() && this.getCurChildCount(groupNode, childCounts) == 0) {
                     this.notifyGroupNodesVisible(groupNode, false);
                  }

                  if (!this.isShowOnlineOnly() || userNode.isOnline()) {
                     this.setCurChildCount(groupNode, childCounts, 1);
                  }
               }
            }
         }

         if (newUsers.size() > 0) {
            STUser[] toWatch = new STUser[newUsers.size()];
            newUsers.copyInto(toWatch);
            // These users are handed to the one-argument addUsers before their target group is
            // queued.
            this.addUsers(toWatch);

            for(int i = 0; i < toWatch.length; ++i) {
               synchronized(this) {
                  // addingUser is raised and lowered around each queue update, and the notify
                  // wakes a userStatusChanged that is waiting for this user's entry.
                  this.addingUser = true;
               }

               Vector queuedGroups = (Vector)this.m_usersOnWatchQue.get(toWatch[i]);
               boolean alreadyQueued = false;
               if (queuedGroups != null) {
                  Enumeration queued = queuedGroups.elements();

                  while(queued.hasMoreElements()) {
                     // A group is queued once per user, matched by group key, so repeated adds to
                     // the same group do not later create duplicate nodes.
                     if (((AwarenessNode)queued.nextElement()).getKey().equals(groupNode.getKey())) {
                        alreadyQueued = true;
                     }
                  }
               } else {
                  queuedGroups = new Vector();
                  this.m_usersOnWatchQue.put(toWatch[i], queuedGroups);
               }

               if (!alreadyQueued) {
                  queuedGroups.addElement(groupNode);
               }

               synchronized(this) {
                  this.addingUser = false;
                  this.notify();
               }
            }
         }

         // Only users copied from existing nodes appear in this USERS_ADDED; queued users are
         // announced by userStatusChanged.
         if (addedNodes.size() > 0) {
            this.insertNodes(addedNodes);
            STUser[] addedUsers = this.nodesToSTuser(addedNodes);
            this.sendEvent(new STTreeEvent(AwarenessViewEvent.USERS_ADDED, this, addedUsers, group));
         }

      }
   }

   /**
    * Returns the count stored for this group in this call's table, or the group's current visible
    * child count when none is stored yet.
    */
   private int getCurChildCount(ModelNode node, Hashtable childCounts) {
      int count = 0;
      Integer stored = (Integer)childCounts.get(node.getKey());
      if (stored != null) {
         count = stored;
      } else {
         count = node.getChilds().size();
      }

      return count;
   }

   /**
    * Applies delta to the stored count, seeding it from the visible child count on first use.
    * Example: for a group with 2 visible children, +1 twice in one batch stores 3 and then 4, and
    * getCurChildCount then reads 4 without looking at the node.
    */
   private void setCurChildCount(ModelNode node, Hashtable childCounts, int delta) {
      Object key = node.getKey();
      Integer stored = (Integer)childCounts.get(key);
      Integer count;
      if (stored != null) {
         count = new Integer(stored + delta);
      } else {
         count = new Integer(node.getChilds().size() + delta);
      }

      childCounts.put(key, count);
   }

   /**
    * Returns null, not an empty array, when no groups remain after EmptyNode entries are dropped;
    * reset and getGroups check for this.
    */
   public STTreeGroup[] getAllGroups() {
      STTreeGroup[] groups = this.nodesToGroups(((ModelNode)this.getRoot()).getUnfilteredChilds());
      if (groups != null) {
         Vector realGroups = new Vector();

         for(int i = 0; i < groups.length; ++i) {
            if (!(groups[i] instanceof EmptyNode)) {
               realGroups.addElement(groups[i]);
            }
         }

         if (realGroups.size() == 0) {
            return null;
         }

         groups = new STTreeGroup[realGroups.size()];
         realGroups.copyInto(groups);
      }

      return groups;
   }

   /**
    * New group nodes hang off the root, expanded according to the group's stored open state. Each
    * carries a status whose description says whether the group is public or personal.
    */
   private AwarenessNode createNewGroupNode(STTreeGroup group) {
      AwarenessNode node = new AwarenessNode(group, group.getName(), this.getGroupIcon(group), this.m_res);
      node.setParent((ModelNode)this.getRoot());
      node.setExpanded(group.getGroupOpenStatus());
      String description = group.isShortcut() ? this.m_res.getString("IS_A_PUBLIC_GROUP") : this.m_res.getString("IS_A_PERSONAL_GROUP");
      node.setStatus(new STUserStatus((short)0, 0, description));
      return node;
   }

   /**
    * Filters getAllGroups by kind, with shortcut groups counted as GROUPS_TYPE_SAMETIME_PUBLIC and
    * all others as GROUPS_TYPE_PERSONAL. It returns null when nothing matches, and GROUPS_TYPE_ALL
    * returns the full list unchanged.
    */
   public STTreeGroup[] getGroups(int groupType) {
      STTreeGroup[] groups = this.getAllGroups();
      if (groupType != STTree.GROUPS_TYPE_ALL && groups != null) {
         Vector matching = new Vector();

         for(int i = 0; i < groups.length; ++i) {
            int type;
            if (groups[i].isShortcut()) {
               type = STTree.GROUPS_TYPE_SAMETIME_PUBLIC;
            } else {
               type = STTree.GROUPS_TYPE_PERSONAL;
            }

            if (type == groupType) {
               matching.addElement(groups[i]);
            }
         }

         if (matching.size() == 0) {
            return null;
         } else {
            groups = new STTreeGroup[matching.size()];
            matching.copyInto(groups);
            return groups;
         }
      } else {
         return groups;
      }
   }

   /**
    * Puts a hidden group back into the root's visible and sorted lists and sends NODES_INSERTED.
    * The index comes from whichever list the root displays, per isSortOn. Every call in this class
    * passes notify false, so GROUPS_ADDED is not sent from here.
    */
   protected void notifyGroupNodesVisible(ModelNode groupNode, boolean notify) {
      ModelNode root = (ModelNode)this.getRoot();
      root.getChilds().addElement(groupNode);
      root.getSortedChilds().addElement(groupNode);
      this.reSort(root);
      ModelNode[] nodes = new ModelNode[1];
      ModelNode[] parents = new ModelNode[1];
      int[] indexes = new int[1];
      nodes[0] = groupNode;
      parents[0] = groupNode.getParent();
      indexes[0] = (this.isSortOn(groupNode.getParent()) ? groupNode.getParent().getSortedChilds() : groupNode.getParent().getChilds()).indexOf(groupNode);
      this.sendEvent(new TreeEvent(TreeEvent.NODES_INSERTED, nodes, parents, indexes));
      if (notify) {
         Vector shown = new Vector();
         shown.addElement(groupNode);
         STTreeGroup[] groups = this.nodesToGroups(shown);
         this.sendEvent(new STTreeEvent(STTreeEvent.GROUPS_ADDED, this, groups));
      }

   }

   /**
    * Only sends events, NODES_REMOVED for the tree and then GROUPS_REMOVED for listeners. Callers
    * take the nodes out of the root's lists themselves, removeUsers directly and userStatusChanged
    * through reFilter.
    */
   protected void notifyGroupNodesNotVisible(Vector groupNodes) {
      ModelNode[] nodes = new ModelNode[groupNodes.size()];
      groupNodes.copyInto(nodes);
      this.sendEvent(new TreeEvent(TreeEvent.NODES_REMOVED, nodes));
      STTreeGroup[] groups = this.nodesToGroups(groupNodes);
      this.sendEvent(new STTreeEvent(STTreeEvent.GROUPS_REMOVED, this, groups));
   }
}
