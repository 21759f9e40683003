<div class="schedule-list" data-current-res="${currentRes}" data-fire-time="${fireTime}"></div>
