/*
 * Binds each LessonMember of the list it was given to one inflated member-item row. It keeps the
 * caller's list reference rather than a copy, and both getItemCount and onBindViewHolder read that
 * field at the moment they run, so what the rows show is whatever the list holds when RecyclerView
 * binds them.
 */
package app.lesson.meeting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;

import java.util.List;

import app.util2.ImageLoader2;

/**
 * Rows of the meeting's member list (LessonMemberFragment): avatar, name, "host" for role 1 and the
 * member's microphone state. It shows the fragment's own list object, which the fragment refills.
 */
public class FileCleaner extends RecyclerView.Adapter<FileCleaner.MemberHolder> {
    public Context context;
    public List<LessonMember> members;

    /**
     * Only the list reference is stored, so later changes the owner makes to that list are what
     * this adapter shows.
     */
    public FileCleaner(Context context, List<LessonMember> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_lesson_member_item, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        // The position comes from RecyclerView and lies between 0 and getItemCount() - 1.
        LessonMember member = members.get(position);
        holder.nameText.setText(member.getName());
        // Only role 1 shows the host label; GONE for every other role means the label also takes
        // no space in the row.
        holder.roleText.setVisibility(member.getRole() == 1 ? View.VISIBLE : View.GONE);
        holder.roleText.setText(R.string.lib_attachment_host);
        // The default chat image resource is passed to ImageLoader2 along with the member's
        // picture address.
        ImageLoader2.load(context, member.getPic(), holder.avatarView, R.drawable.ic_default_chat_image);
        // The meeting's audio state: 2 microphone open, 4 talking, 3 muted.
        boolean micOn = member.getAudioOff() == 2 || member.getAudioOff() == 4;
        holder.voiceView.setImageResource(micOn ? R.drawable.cc_conn_micro_phone : R.drawable.cc_disconn_micro_phone);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView shows no rows instead of failing.
        return members == null ? 0 : members.size();
    }

    /**
     * Holds the four child views, found once for each inflated row and reused on every bind.
     */
    public static class MemberHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView roleText;
        public ImageView avatarView;
        public ImageView voiceView;

        public MemberHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            roleText = itemView.findViewById(R.id.tv_role);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            voiceView = itemView.findViewById(R.id.iv_voice);
        }
    }
}
