/*
 * Collects selection hit records in a circular doubly linked list of GoSelection nodes behind a
 * sentinel head. Each addSelection call snapshots the Go name stack plus go.name, records the
 * depth range of two or three vertices from go.clip.vb, and appends the record.
 */
package go;

class goSelectionList {
	
	Go go;
	
	GoSelection head; // sentinel of the circular doubly linked list
	
	goSelectionList(Go go) {

		this.go = go;
		
		head=new GoSelection(go);
		head.next=head.prev=head;
	}

	/**
	 * Links the element just before head, i.e. at the tail, so records keep call order.
	 */
	void append(GoSelection element) {
		element.prev=head.prev;
		element.next=head;
		head.prev.next=element;
		head.prev=element;
	}

	/**
	 * Unlinks the element; its own next and prev still point into the list. Passing head would
	 * detach the sentinel.
	 */
	void remove(GoSelection element) {
		
		element.prev.next=element.next;
		element.next.prev=element.prev;
	}
	
	void addSelection(int v1, int v2) {

		int i;
		GoSelection sel;

		sel=new GoSelection(go);

		int top = go.stack.nameStackVal;

		// Name stack entries 0..top plus go.name at the end, so top = 1 gives length 3.
		sel.stackSize=top + 2;

		// Copies entries 0..top, then puts go.name last; for top = 1 the array has length 3.
		sel.name = new int[top + 2];
		for (i=0; i< top + 1; i++) {
			sel.name[i]=go.stack.nameStack[i];
		}
		sel.name[top + 1]=go.name;

		// Depth is the negated z of each vertex, e.g. z values -3 and -5 give zMin 3 and zMax 5.
		sel.zMin=sel.zMax=- go.clip.vb[v1][2];
		if (-go.clip.vb[v2][2]<sel.zMin) sel.zMin=-go.clip.vb[v2][2];
		if (-go.clip.vb[v2][2]>sel.zMax) sel.zMax=-go.clip.vb[v2][2];

		append(sel);
	}

	void addSelection(int v1, int v2, int v3) {

		int i;
		GoSelection sel;

		sel=new GoSelection(go);

		int top = go.stack.nameStackVal;

		sel.stackSize=top + 2;

		sel.name = new int[top + 2];
		for (i=0; i< top + 1; i++) {
			sel.name[i]=go.stack.nameStack[i];
		}
		sel.name[top + 1]=go.name;

		sel.zMin=sel.zMax=-go.clip.vb[v1][2];
		if (-go.clip.vb[v2][2]<sel.zMin) sel.zMin=-go.clip.vb[v2][2];
		if (-go.clip.vb[v2][2]>sel.zMax) sel.zMax=-go.clip.vb[v2][2];
		if (-go.clip.vb[v3][2]<sel.zMin) sel.zMin=-go.clip.vb[v3][2];
		if (-go.clip.vb[v3][2]>sel.zMax) sel.zMax=-go.clip.vb[v3][2];

		append(sel);
	}
	
	void clear() {
		
		// Empties the list in one step by pointing the sentinel at itself; nodes are not unlinked
		// one by one.
		head.next=head.prev=head;
	}
}
